/*
 * Checks connectivity through the active network and, on the main thread, shows a plain no-network
 * alert over whichever activity is current.
 */
package com.torvotia.general.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torvotia.general.lifecycle.ActivityLifecycleTracker;

public class NetCheckUtil {
    /** True when a network is connected; a null context means the application's. */
    public static boolean checkNet(Context context) {
        // Falls back to the context stored by Utils.init.
        if (context == null) context = Utils.getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one still connecting, counts as offline.
        return info != null && info.isConnected();
    }

    /** Tells the user on the current activity that there is no network. */
    public static void showNetTipsDialog() {
        // Moves to the main thread, because dialogs must be built and shown there.
        ThreadUtils.runOnUiThread(() -> {
            Activity activity = ActivityLifecycleTracker.getCurrentActivity();
            // With no current activity the alert is skipped silently.
            if (activity == null) return;
            new AlertDialog.Builder(activity).setTitle("No network")
                    .setMessage("No network connection. Please check your network settings.")
                    .setPositiveButton(android.R.string.ok, null).show();
        });
    }
}
