/*
 * Implements Ad with no ad behind it: loadAd, showAd and destroy only write a debug log, no
 * listener is ever called, and isLoaded always returns true.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.torvotia.general.utils.LogUtils;

public class InterstitialAd2 implements Ad {

    private static final String TAG = "InterstitialAd2.";

    private InterstitialAd2() {
    }

    public static InterstitialAd2 newInstance() {
        return new InterstitialAd2();
    }

    @Override
    public void loadAd(final Activity activity, String placementId, AdLoadListener adLoadListener) {
        LogUtils.d(TAG + "loadAd");
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, AdShowListener adShowListener) {
        LogUtils.d(TAG + "showAd");
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy ad");
    }
}
