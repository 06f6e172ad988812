/*
 * Loads and shows a second interstitial source, held in its own static fields and logged with the
 * second medSource, using the same load, retry and show flow as InterstitialAdHelper. loadAd
 * claims the loading flag and creates a new InterstitialAd2; requestLoad issues the request and,
 * when TEXT_FUNCTION_SWITCH is on, schedules a growing delayed check that leads to
 * onReloadTimeout. showAd checks the placement id, the interval rule, the current activity and the
 * cache, in that order. On a cache miss it starts a load and falls back directly to a feed ad.
 * InterstitialAdHelper.showAd hands requests here when its own cache is empty.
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
import com.torvotia.general.utils.ThreadUtils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class InterstitialAdHelper2 {

    private static final String TAG = "InterstitialAdHelper2.";

    /**
     * Separate from InterstitialAdHelper's ad object; reloads reuse it and only loadAd replaces
     * it.
     */
    private static InterstitialAd2 mAd;

    /**
     * Claimed by loadAd and held through retries while TEXT_FUNCTION_SWITCH is on; onReloadTimeout
     * only acts while it is set.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static final AtomicBoolean mAdShowing = new AtomicBoolean();
    /**
     * True from fill until the ad is shown.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();

    /**
     * Attempts made in the current load cycle; it reads 1 after the first request has been
     * scheduled.
     */
    private static int reloadNum = 0;

    private static boolean isTimeout = false;

    /**
     * Reflective call to AdSDK's static AfterPlayInterstitial; exceptions are only logged, so a
     * failure here does not stop the reward callback that follows.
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
     * A shown ad fails this check through the cleared isLoaded flag, even while the ad object
     * still reports loaded.
     */
    public static boolean isAdLoaded() {
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void loadAd(final Activity activity) {
        // Checks the _2 placement key; when it is empty nothing loads and the loading flag is left
        // untouched.
        if (BaseConfig.idIsNull("INTERSTITIAL_PLACEMENT_ID_2")) {
            LogUtils.d(TAG + "load id is null");
            return;
        }

        // Runs before the early returns, so even a call that finds a load already running resets
        // the count.
        reloadNum = 0;

        if (isAdLoaded()) {
            LogUtils.d(TAG + "ad is loaded,return");
            return;
        }

        // getAndSet makes the check and the claim one step, so two callers cannot both start a
        // load.
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "ad is loading,return");
            return;
        }

        if (mAd != null) {
            mAd.destroy();//释放原有广告资源
            mAd = null;
        }

        LogUtils.d("InterstitialAdHelper.start load");
        // startMillis stays fixed for the cycle; retries pass it along, so the reported fill time
        // includes all attempts.
        final long startMillis = System.currentTimeMillis();
        mAd = InterstitialAd2.newInstance();
        requestLoad(activity, startMillis, "load");
    }

    private static void requestLoad(final Activity activity, final long startMillis, final String from) {
        AdLogHelper.log(TAG + "start ", from);
        mAdLoading.set(true);
        Bundle bundle = new Bundle();
        bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
        bundle.putString("startTime", System.currentTimeMillis() + "");
        if (Constants.TEXT_FUNCTION_SWITCH) {
            bundle.putInt("reLoad", reloadNum);
        }
        AppLogger.LogEvent("adInterLoad", bundle);
        mAd.loadAd(activity, "", new AdLoadListener() {
            @Override
            public void onLoaded(String creativeId) {
                LogUtils.d(TAG + "load success");
                mAdLoading.set(false);
                isLoaded.set(true);

                reloadNum = 0;

                Bundle bundle = new Bundle();
                // Elapsed seconds rounded up, e.g. 2001 ms gives 3.
                int loadTime = (int) Math.ceil((System.currentTimeMillis() - startMillis) / 1000.0);
                bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
                bundle.putString("startTime", System.currentTimeMillis() + "");
                bundle.putInt("loadTime", loadTime);
                if (creativeId.length() >= 1) {
                    bundle.putString("creativeId", creativeId);
                }
                AppLogger.LogEvent("adInterFill", bundle);
            }

            @Override
            public void onError(String error) {
                AdLogHelper.log(TAG + "load error,msg=", error);
                // When reload checks are scheduled, the flag stays set so onReloadTimeout retries;
                // otherwise it is freed for the next loadAd.
                if (!Constants.TEXT_FUNCTION_SWITCH) {
                    mAdLoading.set(false);
                }

                Bundle bundle = new Bundle();
                int loadTime = (int) Math.ceil((System.currentTimeMillis() - startMillis) / 1000.0);
                bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
                bundle.putInt("loadTime", loadTime);
                bundle.putString("loadError", error);
                AppLogger.LogEvent("adInterLoadFailed", bundle);
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load timeout");
                // Handled like onError, with the fixed loadError value timeout.
                if (!Constants.TEXT_FUNCTION_SWITCH) {
                    mAdLoading.set(false);
                }

                Bundle bundle = new Bundle();
                int loadTime = (int) Math.ceil((System.currentTimeMillis() - startMillis) / 1000.0);
                bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
                bundle.putInt("loadTime", loadTime);
                bundle.putString("loadError", "timeout");
                AppLogger.LogEvent("adInterLoadFailed", bundle);
            }
        });

        // Every request, retries included, schedules its own check.
        if (Constants.TEXT_FUNCTION_SWITCH) {
            scheduleReloadCheck(activity, startMillis);
        }
    }

    /**
     * The delay is time_out seconds times the attempt number, computed as a long: with time_out 5,
     * attempts 1, 2 and 3 wait 5000, 10000 and 15000 ms.
     */
    private static void scheduleReloadCheck(Activity activity, long startMillis) {
        isTimeout = false;
        reloadNum++;

        int timeoutNum = Config.getInstance().getIntFetch("time_out", Constants.defaultTimeout);
        long time = timeoutNum * 1000L * reloadNum;

        LogUtils.d(TAG + "timeoutNum=" + timeoutNum);
        ThreadUtils.runOnUiThreadDelayed(new ActivityTimeRunnable(activity, startMillis, 1), time);
    }

    /**
     * Overload with no reward listener.
     */
    public static void showAd(String adName) {
        showAd(adName, null);
    }

    /**
     * Each early failure logs adInterShowFailed with a reason, calls AfterPlayInterstitial, then
     * reports onReward(false) to any listener.
     */
    public static void showAd(final String adName, final AdRewardListener adRewardListener) {
        if (BaseConfig.idIsNull("INTERSTITIAL_PLACEMENT_ID_2")) {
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

        if (!AdManager.canShowAd(adName)) {
            LogUtils.d(TAG + "can not show,ad failed");
            Bundle bundle = new Bundle();
            bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
            bundle.putString("failureReason", "interval");
            AppLogger.LogEvent("adInterShowFailed", bundle);
            AfterPlayInterstitial(adName);
            if (adRewardListener != null) {
                adRewardListener.onReward(false);
            }
            return;
        }

        // The current activity at show time is used, and onClose reuses it for the next load.
        final Activity activity = ActivityLifecycleTracker.getCurrentActivity();

        if (activity == null) {
            LogUtils.d(TAG + "currentActivity is null,ad failed");
            Bundle bundle = new Bundle();
            bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
            bundle.putString("failureReason", "currentActivity is null");
            AppLogger.LogEvent("adInterShowFailed", bundle);
            AfterPlayInterstitial(adName);
            if (adRewardListener != null) {
                adRewardListener.onReward(false);
            }
            return;
        }

        // There is no further interstitial source here: a cache miss starts a load, reports the
        // failure to the caller and shows a feed ad instead.
        if (!isAdLoaded()) {
            LogUtils.d(TAG + "ad is not load,ad failed");
            Bundle bundle = new Bundle();
            bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
            bundle.putString("failureReason", "noCache");
            AppLogger.LogEvent("adInterShowFailed", bundle);
            // The load starts before the caller hears of the failure, so a later request may find
            // a cached ad.
            loadAd(activity);
            AfterPlayInterstitial(adName);
            if (adRewardListener != null) {
                adRewardListener.onReward(false);
            }
            AppLogger.LogEvent("adFeedRequest");
            FeedAdHelper.showAd();
            return;
        }

        LogUtils.d(TAG + "show");

        // onRewarded, onClick and onClose can each report onReward(true); only the first of them
        // reaches the listener, so one show gives one reward.
        final AtomicBoolean rewarded = new AtomicBoolean();
        mAd.showAd(activity, null, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show success");
                // Cleared on show so this ad cannot be offered again while it is on screen.
                isLoaded.set(false);
                Bundle bundle = new Bundle();
                bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
                AppLogger.LogEvent("adInterShow", bundle);
            }

            @Override
            public void onError(String error) {
                LogUtils.d(TAG + "show error,e=" + error);
                mAdShowing.set(false);
                Bundle bundle = new Bundle();
                bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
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
                bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
                AppLogger.LogEvent("adInterClick", bundle);

                if (adRewardListener != null && !rewarded.getAndSet(true)) {
                    adRewardListener.onReward(true);
                }
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "click close");
                mAdShowing.set(false);
                // The next load can start here because isLoaded was cleared in onShown.
                loadAd(activity);

                // Impression bookkeeping in the shared config map: the count under adName plus
                // ImpCapacity goes from absent (0) to 1, then 2 and so on, and the close time is
                // stored under adName plus ShowMillis.
                Map<String, Object> adConfigInfo = Config.getInstance().getCurrentAdConfigs();
                int capacity = 0;
                if (adConfigInfo.get(adName + "ImpCapacity") != null) {
                    capacity = (int) adConfigInfo.get(adName + "ImpCapacity");
                }
                capacity++;
                adConfigInfo.put(adName + "ImpCapacity", capacity);
                adConfigInfo.put(adName + "ShowMillis", System.currentTimeMillis());
                NativeAdHelper.showSplashAd();
                // The caller is notified before the reward, matching the order on the failure
                // paths.
                AfterPlayInterstitial(adName);

                if (adRewardListener != null && !rewarded.getAndSet(true)) {
                    adRewardListener.onReward(true);
                }
            }
        });
    }

    // Runs after the load timeout; reloads until the retry limit is reached
    public static void onReloadTimeout(Activity activity, long startMillis) {
        // Stops retrying once reloadNum reaches retry_limit, then releases the loading flag. A
        // successful load resets the count and clears the loading flag, which makes pending checks
        // do nothing, even once the ad has been shown.
        if (mAdLoading.get() && !isLoaded.get()) {
            isTimeout = true;
            int reloadMaxNum = Config.getInstance().getIntFetch("retry_limit", Constants.defaultRetryLimit);
            LogUtils.d(TAG + "load timeout,reload." + reloadNum + ",reloadMaxNum=" + reloadMaxNum);
            if (reloadNum < reloadMaxNum) {
                // Retries on the same ad object with the cycle's original startMillis; requestLoad
                // raises reloadNum and posts a longer check.
                requestLoad(activity, startMillis, "reLoad");
            } else {
                // At the limit the flag is freed, so a later loadAd can begin a new cycle.
                mAdLoading.set(false);
            }
        }
    }

}
