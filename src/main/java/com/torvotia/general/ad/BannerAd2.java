/*
 * An Ad whose methods only log or do nothing. isLoaded always reports true, and loadAd and showAd
 * never call their listeners.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.torvotia.general.utils.LogUtils;

public class BannerAd2 implements Ad {

    private static final String TAG = "BannerAd2.";

    private BannerAd2() {

    }

    public static BannerAd2 newInstance() {
        return new BannerAd2();
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy ad");
    }

    public void hideAd() {

    }

    /**
     * Reports true even though nothing is ever loaded.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void loadAd(Activity activity, String placement, AdLoadListener adLoadListener) {
        LogUtils.d(TAG + "loadAd");
    }

    @Override
    public void showAd(final Activity activity, final ViewGroup parent, final AdShowListener adShowListener) {
        LogUtils.d(TAG + "showAd");
    }
}
