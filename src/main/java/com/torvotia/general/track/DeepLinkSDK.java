/*
 * Records the launch intent's data URI whenever the game activity is created, holding it in memory
 * for getUrl and writing the same text to the shared preferences.
 */
package com.torvotia.general.track;

import android.app.Activity;
import android.net.Uri;

import device.PrefsHelper;

/**
 * The deep link the game was opened with; also kept as PrefsHelper "deeplink" for the pay requests.
 */
public class DeepLinkSDK {
    private static String url = "";

    public static void onGameActivityCreated(Activity activity) {
        Uri data = activity.getIntent().getData();
        url = data == null ? "" : data.toString();
        PrefsHelper.preferences.edit().putString("deeplink", url).apply();
    }

    public static String getUrl() {
        return url;
    }
}
