/*
 * Wraps an AppLovin MAX rewarded ad behind the Ad interface. loadAd gets a MaxRewardedAd for the
 * placement and attaches the revenue listener and the event listener from bindListener. It then
 * stores the caller's load listener and starts the load. showAd stores the show listener and shows
 * the ad. The SDK callbacks forward load results, display, click, close and reward to the stored
 * listeners, and a display failure or close drops the ad so isLoaded() turns false. Loading waits
 * in one-second steps while AdSDK is not initialised.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.torvotia.general.AdSDK;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import tasks.DelayedLoadTask;

/**
 * 激励视频广告类
 */
public class RewardVideoAd implements Ad {
    private static final String TAG = "RewardVideoAd.";

    /**
     * Null before the first load and after destroy; destroy only drops this reference.
     */
    private MaxRewardedAd mATAd;

    /**
     * Never cleared; isLoaded() also needs mATAd to be present and ready.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();
    private AdLoadListener adLoadListener;
    private AdShowListener adShowListener;

    private RewardVideoAd() {
    }

    @Override
    public void destroy() {
        if (mATAd != null) {
            mATAd = null;
        }
    }

    private void bindListener() {
        // adLoadListener and adShowListener are fields read at callback time, so this listener
        // reports to whatever the latest load and show calls stored.
        mATAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdClicked(MaxAd ad) {
                LogUtils.d(TAG + "onAdClicked");
                if (adShowListener != null) {
                    adShowListener.onClick();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                LogUtils.e(TAG + "onAdDisplayFailed: " + error.getMessage());
                // The ad is dropped before onError, so the show listener sees an unloaded
                // instance; only the message is passed on, not the code.
                destroy();
                if (adShowListener != null) {
                    String msg = error.getMessage();
                    String errMsg = "code=" + error.getCode() + "," + "errorMessage=" + msg;
                    LogUtils.e(TAG + "msg: " + errMsg);
                    adShowListener.onError(msg);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                LogUtils.d(TAG + "onAdDisplayed");
                if (adShowListener != null) {
                    adShowListener.onShown();
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                LogUtils.d(TAG + "onAdHidden");
                destroy();
                if (adShowListener != null) {
                    adShowListener.onClose();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                LogUtils.e(TAG + "getWaterfall(): " + error.getWaterfall());
                if (adLoadListener != null) {
                    String msg = error.getMessage();
                    String errMsg = "code=" + error.getCode() + "," + "errorMessage=" + msg;
                    LogUtils.e(TAG + "msg: " + errMsg);
                    adLoadListener.onError(msg);
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                LogUtils.d(TAG + "onAdLoaded");
                isLoaded.set(true);
                if (adLoadListener != null) {
                    adLoadListener.onLoaded(ad.getCreativeId());
                }
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                LogUtils.d(TAG + "onReward,ad=" + ad.toString());
                String adSource = ad.getNetworkName();
                LogUtils.d(TAG + "adSource=" + adSource);
                LogUtils.d(TAG + "waterfall=" + ad.getWaterfall());

                AdManager.trackAdRevenue(ad.getRevenue(), "USD", adSource, "RV", AdSDK.getMedSource());
                AdSDK.logRoasRevenue(ad.getRevenue(), adSource, "REWARDED");

                if (adShowListener != null) {
                    adShowListener.onRewarded();
                }
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                LogUtils.d(TAG + "onRewardedVideoCompleted");
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                LogUtils.d(TAG + "onRewardedVideoStarted");
            }
        });
    }

    private void loadAdDelayed(Activity activity, String placementId, AdLoadListener adLoadListener) {
        loadAd(activity, placementId, adLoadListener);
    }

    public static RewardVideoAd newInstance() {
        return new RewardVideoAd();
    }

    @Override
    public boolean isLoaded() {
        // All three must hold: the instance exists, the SDK reports it ready, and a load callback
        // has fired.
        return mATAd != null && mATAd.isReady() && isLoaded.get();
    }

    @Override
    public void loadAd(Activity activity, String placementId, AdLoadListener adLoadListener) {
        if (!AdSDK.isInit()) {
            LogUtils.d(TAG + "Ad sdk not init");
            ThreadUtils.runOnUiThreadDelayed(
                    new DelayedLoadTask(this, activity, placementId, adLoadListener), 1000
            );
            return;
        }

        if (placementId.isEmpty()) {
            if (adLoadListener != null) {
                adLoadListener.onError("PlacementId is Empty!");
            }
            return;
        }

        // A ready ad returns without calling the listener, so a caller waiting for onLoaded gets
        // no callback.
        if (isLoaded()) {
            LogUtils.d(TAG + "is loaded,return");
            return;
        }

        LogUtils.d(TAG + "start load");
        mATAd = MaxRewardedAd.getInstance(placementId, activity);
        mATAd.setRevenueListener(AdCallbackListener.rewardVideoRevenueListener);
        LogUtils.d(TAG + "bind listener");
        // The listener is bound and the load listener stored before loadAd, so callbacks from the
        // load find both.
        bindListener();
        this.adLoadListener = adLoadListener;
        mATAd.loadAd();
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, AdShowListener adShowListener) {
        // activity and parent are unused; when nothing is loaded, the call returns without any
        // callback.
        if (!isLoaded()) {
            LogUtils.d(TAG + "is not loaded,return");
            return;
        }
        LogUtils.d(TAG + "start show");
        this.adShowListener = adShowListener;
        mATAd.showAd();
    }

    /**
     * Static route back into loadAd for the given instance.
     */
    public static void dispatchLoadAd(RewardVideoAd rewardVideoAd, Activity activity, String placementId, AdLoadListener adLoadListener) {
        rewardVideoAd.loadAdDelayed(activity, placementId, adLoadListener);
    }

    /**
     * Returns false unconditionally.
     */
    public static boolean isHaveTwo() {
        return false;
    }
}
