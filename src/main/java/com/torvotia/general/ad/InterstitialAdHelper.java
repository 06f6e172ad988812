/*
 * Loads and shows one cached interstitial ad held in static fields, and logs each load, fill,
 * failure, show, click and close as an analytics event. loadAd claims the loading flag, replaces
 * the previous ad object and hands off to requestLoad. When TEXT_FUNCTION_SWITCH is on,
 * requestLoad also schedules a delayed check, and onReloadTimeout retries on the same ad object
 * while the load has not filled. showAd runs its guards in order, and each early failure calls
 * AfterPlayInterstitial and then reports onReward(false). All state is static and shared by every
 * caller.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.os.Bundle;

import com.torvotia.general.BaseConfig;
import com.torvotia.general.Constants;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.AppLogger;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class InterstitialAdHelper {

    private static final String TAG = "InterstitialAdHelper.";

    /**
     * Single ad object shared by load and show; loadAd destroys and replaces it, while retries
     * from onReloadTimeout reuse it.
     */
    private static InterstitialAd mAd;

    /**
     * Set while a load cycle is in progress, including the wait between retries when
     * TEXT_FUNCTION_SWITCH is on; loadAd's getAndSet relies on it so only one cycle starts.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static final AtomicBoolean mAdShowing = new AtomicBoolean();
    /**
     * Set on fill and cleared once the ad is shown, so isAdLoaded turns false for a used ad even
     * if the ad object still reports loaded.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();

    /**
     * Count of load requests in the current cycle; it scales each reload check's delay and is
     * compared with retry_limit in onReloadTimeout.
     */
    private static int reloadNum = 0;

    private static boolean isTimeout = false;

    /**
     * Calls AdSDK's AfterPlayInterstitial(String) through reflection with a null target, which
     * only works for a static method; any lookup or invocation exception is logged and swallowed,
     * so the caller goes on to the reward callback.
     */
    private static void AfterPlayInterstitial(String adName) {
        try {
            Method method = AdSDK.class.getDeclaredMethod("AfterPlayInterstitial", String.class);
            method.invoke(null, adName);
        } catch (Exception e) {
            LogUtils.e("AfterPlayInterstitial error:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Needs all three: an ad object, the ad object's own loaded state, and the isLoaded flag that
     * onLoaded sets and onShown clears.
     */
    public static boolean isAdLoaded() {
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void loadAd(final Activity activity) {
        if (BaseConfig.idIsNull("INTERSTITIAL_PLACEMENT_ID")) {
            LogUtils.d(TAG + "load id is null");
            return;
        }

        // Resets the retry count for a new cycle; it runs before the early returns below, so it
        // also applies when this call returns without loading.
        reloadNum = 0;

        if (isAdLoaded()) {
            LogUtils.d(TAG + "ad is loaded,return");
            return;
        }

        // Checks and claims the loading flag in one atomic step; a second caller during a load
        // sees true and returns, so only one load runs at a time.
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "ad is loading,return");
            return;
        }

        // Only reached when no usable cached ad exists, so the stale object is discarded before a
        // new one is created.
        if (mAd != null) {
            mAd.destroy();//释放原有广告资源
            mAd = null;
        }

        // The start time is kept for the whole cycle and passed unchanged to each retry, so the
        // loadTime reported on fill counts from the first request.
        final long startMillis = System.currentTimeMillis();
        mAd = InterstitialAd.newInstance();
        requestLoad(activity, startMillis, "load");
    }

    private static void requestLoad(final Activity activity, final long startMillis, final String from) {
        AdLogHelper.log(TAG + "start ", from);
        mAdLoading.set(true);
        Bundle bundle = new Bundle();
        bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource());
        bundle.putString("startTime", System.currentTimeMillis() + "");
        if (Constants.TEXT_FUNCTION_SWITCH) {
            bundle.putInt("reLoad", reloadNum);
        }
        AppLogger.LogEvent("adInterLoad", bundle);
        // The placement id is read from stored settings under the same key that idIsNull checked
        // above.
        final String placementId = AdUtils.getMoreId(2, SPUtils.getString("INTERSTITIAL_PLACEMENT_ID"), 0);
        AdLogHelper.log(TAG, placementId);
        mAd.loadAd(activity, placementId, new AdLoadListener() {
            @Override
            public void onLoaded(String creativeId) {
                LogUtils.d(TAG + "load success");
                mAdLoading.set(false);
                isLoaded.set(true);

                reloadNum = 0;

                Bundle bundle = new Bundle();
                // Seconds since the cycle start, rounded up: 1500 ms gives 1.5 and reports 2,
                // while 0 ms reports 0.
                int loadTime = (int) Math.ceil((System.currentTimeMillis() - startMillis) / 1000.0);
                bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource());
                bundle.putInt("loadTime", loadTime);
                if (creativeId.length() >= 1) {
                    bundle.putString("creativeId", creativeId);
                }
                AppLogger.LogEvent("adInterFill", bundle);
            }

            @Override
            public void onError(String error) {
                AdLogHelper.log(TAG + "load error,msg=", error);
                // With TEXT_FUNCTION_SWITCH on, the flag stays set so the pending onReloadTimeout
                // check still sees a load in progress and retries; with it off, clearing it lets
                // the next loadAd start a new cycle.
                if (!Constants.TEXT_FUNCTION_SWITCH) {
                    mAdLoading.set(false);
                }

                Bundle bundle = new Bundle();
                int loadTime = (int) Math.ceil((System.currentTimeMillis() - startMillis) / 1000.0);
                bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource());
                bundle.putInt("loadTime", loadTime);
                bundle.putString("loadError", error);
                AppLogger.LogEvent("adInterLoadFailed", bundle);
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load timeout");
                // Same rule as onError: the flag is only released here when no reload check is
                // scheduled.
                if (!Constants.TEXT_FUNCTION_SWITCH) {
                    mAdLoading.set(false);
                }

                Bundle bundle = new Bundle();
                int loadTime = (int) Math.ceil((System.currentTimeMillis() - startMillis) / 1000.0);
                bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource());
                bundle.putInt("loadTime", loadTime);
                bundle.putString("loadError", "timeout");
                AppLogger.LogEvent("adInterLoadFailed", bundle);
            }
        });

        // Each request, the first load or a retry, schedules its own check, which is how the chain
        // of retries continues.
        if (Constants.TEXT_FUNCTION_SWITCH) {
            scheduleReloadCheck(activity, startMillis);
        }
    }

    /**
     * Raises the attempt count and posts an ActivityTimeRunnable to the UI thread after a delay
     * that grows with each attempt; with time_out 10, the second attempt waits 10 * 1000 * 2 =
     * 20000 ms, and the 1000L literal keeps the product in long arithmetic.
     */
    private static void scheduleReloadCheck(Activity activity, long startMillis) {
        isTimeout = false;
        reloadNum++;

        int timeoutNum = Config.getInstance().getIntFetch("time_out", Constants.defaultTimeout);
        long time = timeoutNum * 1000L * reloadNum;

        LogUtils.d(TAG + "timeoutNum=" + timeoutNum);
        ThreadUtils.runOnUiThreadDelayed(new ActivityTimeRunnable(activity, startMillis, 0), time);
    }

    /**
     * Shows without a reward listener, so the outcome reaches only AfterPlayInterstitial.
     */
    public static void showAd(String adName) {
        showAd(adName, null);
    }

    /**
     * Guards run in this order: placement id, AdManager.canShowAd, current activity, cached ad.
     * Each failed guard logs adInterShowFailed with its own failureReason, then calls
     * AfterPlayInterstitial before onReward(false).
     */
    public static void showAd(final String adName, final AdRewardListener adRewardListener) {
        if (BaseConfig.idIsNull("INTERSTITIAL_PLACEMENT_ID")) {
            LogUtils.d(TAG + "id is null");
            Bundle bundle = new Bundle();
            bundle.putString("failureReason", "id is empty");
            AppLogger.LogEvent("adInterShowFailed", bundle);
            AfterPlayInterstitial(adName);
            if (adRewardListener != null) {
                adRewardListener.onReward(false);
            }
            return;
        }

        // Any false result from AdManager.canShowAd is reported with failureReason interval.
        if (!AdManager.canShowAd(adName)) {
            LogUtils.d(TAG + "can not show,ad failed");
            Bundle bundle = new Bundle();
            bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource());
            bundle.putString("failureReason", "interval");
            AppLogger.LogEvent("adInterShowFailed", bundle);
            AfterPlayInterstitial(adName);
            if (adRewardListener != null) {
                adRewardListener.onReward(false);
            }
            return;
        }

        // The ad is shown on whichever activity is current now, which may differ from the one used
        // for loading.
        final Activity activity = ActivityLifecycleTracker.getCurrentActivity();

        if (activity == null) {
            LogUtils.d(TAG + "currentActivity is null,ad failed");
            Bundle bundle = new Bundle();
            bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource());
            bundle.putString("failureReason", "currentActivity is null");
            AppLogger.LogEvent("adInterShowFailed", bundle);
            AfterPlayInterstitial(adName);
            if (adRewardListener != null) {
                adRewardListener.onReward(false);
            }
            return;
        }

        // With no cache, a reload starts and the request falls through to the second interstitial
        // helper if one is available, which then answers AfterPlayInterstitial and the listener.
        // Otherwise both hear the failure here and a feed ad is shown.
        if (!isAdLoaded()) {
            LogUtils.d(TAG + "ad is not load,ad failed");
            Bundle bundle = new Bundle();
            bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource());
            bundle.putString("failureReason", "noCache");
            AppLogger.LogEvent("adInterShowFailed", bundle);
            loadAd(activity);

            if (InterstitialAd.isHaveTwo()) {
                Bundle bundle2 = new Bundle();
                bundle2.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
                AppLogger.LogEvent("adInterRequest", bundle2);
                InterstitialAdHelper2.showAd(adName, adRewardListener);
            } else {
                AfterPlayInterstitial(adName);
                if (adRewardListener != null) {
                    adRewardListener.onReward(false);
                }
                AppLogger.LogEvent("adFeedRequest");
                FeedAdHelper.showAd();
            }
            return;
        }

        LogUtils.d(TAG + "show");

        // onRewarded, onClick and onClose can each report onReward(true); only the first of them
        // reaches the listener, so one show gives one reward.
        final AtomicBoolean rewarded = new AtomicBoolean();
        // The activity is captured so that onClose can start the next load with it.
        mAd.showAd(activity, null, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show success");
                // Clearing isLoaded at show time, not at close, makes isAdLoaded false during the
                // show, so a second showAd meanwhile takes the noCache path.
                isLoaded.set(false);
                Bundle bundle = new Bundle();
                bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource());
                AppLogger.LogEvent("adInterShow", bundle);
            }

            @Override
            public void onError(String error) {
                LogUtils.d(TAG + "show error,e=" + error);
                mAdShowing.set(false);
                Bundle bundle = new Bundle();
                bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource());
                bundle.putString("failureReason", error);
                AppLogger.LogEvent("adInterShowFailed", bundle);
                AfterPlayInterstitial(adName);
                if (adRewardListener != null) {
                    adRewardListener.onReward(false);
                }
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show rewarded");
                if (adRewardListener != null && !rewarded.getAndSet(true)) {
                    adRewardListener.onReward(true);
                }
            }

            @Override
            public void onClick() {
                LogUtils.d(TAG + "show click");
                AppOpenManager.setAdClickTime();

                Bundle bundle = new Bundle();
                bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource());
                AppLogger.LogEvent("adInterClick", bundle);

                if (adRewardListener != null && !rewarded.getAndSet(true)) {
                    adRewardListener.onReward(true);
                }
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "click close");
                mAdShowing.set(false);
                // isLoaded was cleared in onShown, so this loadAd passes its early check and
                // replaces the used ad.
                loadAd(activity);

                // Updates the shared ad config map in place: the per-name impression count goes up
                // by one (absent counts as 0, so the first close stores 1), and the close time is
                // stored under the name's ShowMillis key.
                Map<String, Object> adConfigInfo = Config.getInstance().getCurrentAdConfigs();
                int capacity = 0;
                if (adConfigInfo.get(adName + "ImpCapacity") != null) {
                    capacity = (int) adConfigInfo.get(adName + "ImpCapacity");
                }
                capacity++;
                adConfigInfo.put(adName + "ImpCapacity", capacity);
                adConfigInfo.put(adName + "ShowMillis", System.currentTimeMillis());
                NativeAdHelper.showSplashAd();

                // AfterPlayInterstitial runs before the reward callback, the same order as on the
                // failure paths.
                AfterPlayInterstitial(adName);

                if (adRewardListener != null && !rewarded.getAndSet(true)) {
                    adRewardListener.onReward(true);
                }
            }
        });
    }

    // Runs after the load timeout; reloads until the retry limit is reached
    public static void onReloadTimeout(Activity activity, long startMillis) {
        // With retry_limit 3, the attempts run at 1x, 2x and 3x the timeout. The third check finds
        // reloadNum at 3 and clears the loading flag. A successful load resets the count and clears
        // the loading flag, which makes later checks do nothing, even once the ad has been shown.
        if (mAdLoading.get() && !isLoaded.get()) {
            isTimeout = true;
            int reloadMaxNum = Config.getInstance().getIntFetch("retry_limit", Constants.defaultRetryLimit);
            if (reloadNum < reloadMaxNum) {
                LogUtils.d(TAG + "load timeout,reload." + reloadNum + ",reloadMaxNum=" + reloadMaxNum);
                // Retries reuse the current ad object and the original startMillis; requestLoad
                // then schedules the next, longer check.
                requestLoad(activity, startMillis, "reLoad");
            } else {
                // Releasing the flag ends the cycle, so a later loadAd can start again.
                mAdLoading.set(false);
            }
        }
    }

}
