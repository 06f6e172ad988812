/*
 * Implements Ad with no ad behind it. isLoaded always returns true, while destroy, loadAd and
 * showAd only write a log line.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.torvotia.general.utils.LogUtils;

/**
 * 激励视频广告类
 */
public class RewardVideoAd2 implements Ad {
    private static final String TAG = "RewardVideoAd2.";

    private RewardVideoAd2() {
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy");
    }

    public static RewardVideoAd2 newInstance() {
        return new RewardVideoAd2();
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void loadAd(Activity activity, String placementId, AdLoadListener adLoadListener) {
        // The load listener is never called.
        LogUtils.d(TAG + "loadAd");
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, AdShowListener adShowListener) {
        LogUtils.d(TAG + "showAd");
    }


}
