/*
 * Runs the same load, retry and show cycle as the primary rewarded video helper for a second
 * mediation source, using the REWARD_VIDEO_PLACEMENT_ID_2 setting, RewardVideoAd2 and the second
 * source name in every analytics event. loadAd replaces the ad instance and requestLoad sends the
 * request. With Constants.TEXT_FUNCTION_SWITCH on, each request posts a delayed check that sends
 * it again, with a delay that grows per attempt, until a fill or retry_limit stops it. showAd
 * plays a cached ad and reports the reward, or reports false and starts a load with no further
 * fallback; RewardVideoAdHelper calls it when its own cache is empty. showAdUntilTimeout polls
 * once a second behind a loading dialog.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.torvotia.general.AdSDK;
import com.torvotia.general.BaseConfig;
import com.torvotia.general.Constants;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.ui.LoadingDialog;
import com.torvotia.general.utils.AppLogger;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardVideoAdHelper2 {
    private static final String TAG = "RewardVideoAdHelper2.";
    /**
     * The single ad instance for this source; loadAd destroys the old one before making a new one.
     */
    private static RewardVideoAd2 mAd;

    /**
     * Held from the start of a load until a fill, the retry limit, or a failure while the retry
     * switch is off; it keeps loadAd from sending a second request.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static final AtomicBoolean mAdShowing = new AtomicBoolean();
    /**
     * Set by onLoaded and cleared by onShown, so an ad that has started playing stops counting as
     * cached.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * Reset before each show and set by onRewarded; onError and onClose pass its current value to
     * the listener.
     */
    private static final AtomicBoolean mAdRewarded = new AtomicBoolean();

    public static boolean isAdLoaded() {
        // Needs an instance, the SDK's own loaded state and an unshown fill, all at once.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    private static boolean isTimeout = false;
    /**
     * Attempt count for the current retry sequence, used as the delay multiplier and compared with
     * retry_limit.
     */
    private static int reloadNum = 0;

    public static void loadAd(Activity activity) {
        if (BaseConfig.idIsNull("REWARD_VIDEO_PLACEMENT_ID_2")) {
            LogUtils.d(TAG + "load id is null");
            return;
        }
        // Reset ahead of the early returns, so it runs even when an ad is cached or a load is in
        // progress.
        reloadNum = 0;
        if (isAdLoaded()) {
            LogUtils.d(TAG + "is loaded,return");
            return;
        }
        // Checks and sets the flag in one atomic step, so only one caller starts a request.
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "is loading,return");
            return;
        }
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        LogUtils.d(TAG + "load ad");
        // Kept for all retries in this sequence, so each reported loadTime is measured from the
        // first request.
        long startTime = System.currentTimeMillis();
        mAd = RewardVideoAd2.newInstance();
        requestLoad(activity, startTime, "load");
    }

    private static void requestLoad(Activity activity, long startTime, String callerFuncName) {
        AdLogHelper.log(TAG + "start ", callerFuncName);
        // Retries arrive here directly from onReloadTimeout, so the flag is set again here and not
        // only in loadAd.
        mAdLoading.set(true);
        Bundle logGroup = new Bundle();
        logGroup.putString("medSource", AdSDK.getMedSource2());
        logGroup.putString("startTime", "" + System.currentTimeMillis());
        if (Constants.TEXT_FUNCTION_SWITCH){
            logGroup.putInt("reLoad", reloadNum);
        }
        AppLogger.LogEvent("adRVLoad", logGroup);
        mAd.loadAd(activity, "", new AdLoadListener() {
            @Override
            public void onError(String e) {
                AdLogHelper.log(TAG + "load error，e=", e);
                // When the retry switch is on, the flag stays set and the scheduled check decides
                // whether to retry; otherwise the load ends here.
                if (!Constants.TEXT_FUNCTION_SWITCH) {
                    mAdLoading.set(false);
                }
                Bundle logGroup = new Bundle();
                // Seconds rounded up: 2,001 ms gives 2.001, logged as 3.
                int loadTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
                logGroup.putString("medSource", AdSDK.getMedSource2());
                logGroup.putInt("loadTime", loadTime);
                logGroup.putString("loadError", e);
                AppLogger.LogEvent("adRVLoadFailed", logGroup);
            }

            @Override
            public void onLoaded(String creativeId) {
                LogUtils.d(TAG + "load success");
                mAdLoading.set(false);
                isLoaded.set(true);
                reloadNum = 0;
                Bundle logGroup = new Bundle();
                int loadTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
                logGroup.putString("medSource", AdSDK.getMedSource2());
                logGroup.putInt("loadTime", loadTime);
                // The creative id is logged only when it is not empty.
                if (creativeId.length() >= 1) {
                    logGroup.putString("creativeId", creativeId);
                }
                AppLogger.LogEvent("adRVFill", logGroup);
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load timeout");
                if (!Constants.TEXT_FUNCTION_SWITCH) {
                    mAdLoading.set(false);
                }
                Bundle logGroup = new Bundle();
                int loadTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
                logGroup.putString("medSource", AdSDK.getMedSource2());
                logGroup.putInt("loadTime", loadTime);
                logGroup.putString("loadError", "timeout");
                AppLogger.LogEvent("adRVLoadFailed", logGroup);
            }
        });

        // One check per request, so each retry posts the next check with a longer delay.
        if (Constants.TEXT_FUNCTION_SWITCH){
            scheduleReloadCheck(activity, startTime);
        }
    }

    private static void scheduleReloadCheck(Activity activity, long startTime) {
        isTimeout = false;
        reloadNum = reloadNum + 1;
        // For time_out at 5 seconds, the first check waits 5,000 ms, the second 10,000 ms and the
        // third 15,000 ms.
        long reloadTime = Config.getInstance().getIntFetch("time_out", Constants.defaultTimeout) * 1000L * reloadNum;
        LogUtils.d(TAG + "load timeout,time=" + reloadTime);
        ThreadUtils.runOnUiThreadDelayed(new ActivityTimeRunnable(activity, startTime, 4), reloadTime);
    }

    public static void onReloadTimeout(Activity activity, long startTime) {
        // retry the load while it is still running (a loaded ad, even one shown since, ends it)
        // and the retry limit is not reached
        if (mAdLoading.get() && !isLoaded.get()) {
            isTimeout = true;
            int retryLimit = Config.getInstance().getIntFetch("retry_limit", Constants.defaultRetryLimit);
            // reloadNum is already 1 after the first request, so a retry_limit of 2 allows one
            // retry, two requests in all, before the flag is cleared.
            if (reloadNum < retryLimit) {
                LogUtils.d(TAG + "load timeout,reload." + reloadNum + ",reloadMaxNum=" + retryLimit);
                requestLoad(activity, startTime, "reLoad");
            } else {
                mAdLoading.set(false);
            }
        }
    }

    /**
     * Unlike the primary helper, a cache miss here reports false to the listener before starting a
     * load; a missing placement id returns without calling it.
     */
    public static void showAd(AdRewardListener listener) {
        LogUtils.d(TAG + "show");
        if (BaseConfig.idIsNull("REWARD_VIDEO_PLACEMENT_ID_2")) {
            LogUtils.d(TAG + "id is null");
            Bundle logGroup = new Bundle();
            logGroup.putString("failureReason", "id is empty");
            AppLogger.LogEvent("adRVShowFailed", logGroup);
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "currentActivity is null.return");
            Bundle logGroup = new Bundle();
            logGroup.putString("medSource", AdSDK.getMedSource2());
            logGroup.putString("failureReason", "currentActivity is null");
            AppLogger.LogEvent("adRVShowFailed", logGroup);
            if (listener != null) {
                listener.onReward(false);
            }
            return;
        }
        // With nothing cached, the caller is told false at once and a load starts for a later
        // call.
        if (!isAdLoaded()) {
            LogUtils.d(TAG + "ad not load,goto load.return");
            if (listener != null) {
                listener.onReward(false);
            }
            Bundle logGroup = new Bundle();
            logGroup.putString("medSource", AdSDK.getMedSource2());
            logGroup.putString("failureReason", "noCache");
            AppLogger.LogEvent("adRVShowFailed", logGroup);
            loadAd(currentActivity);
            return;
        }
        // Clears any reward left from an earlier show before this ad plays.
        mAdRewarded.set(false);
        LogUtils.d(TAG + "start show ad");
        mAd.showAd(currentActivity, null, new AdShowListener() {

            @Override
            public void onError(String e) {
                LogUtils.d(TAG + "show error，e=" + e);
                mAdShowing.set(false);
                if (listener != null) {
                    // An error after a reward has been granted still reports true.
                    listener.onReward(mAdRewarded.get());
                }
                Bundle logGroup = new Bundle();
                logGroup.putString("medSource", AdSDK.getMedSource2());
                logGroup.putString("failureReason", e);
                AppLogger.LogEvent("adRVShowFailed", logGroup);
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show close");
                mAdShowing.set(false);
                if (listener != null) {
                    listener.onReward(mAdRewarded.get());
                }
                // Starts loading the next ad in the same activity the closed ad was shown in.
                loadAd(currentActivity);
                NativeAdHelper.showSplashAd();
            }

            @Override
            public void onClick() {
                LogUtils.d(TAG + "show click");
                AppOpenManager.setAdClickTime();
                Bundle logGroup = new Bundle();
                logGroup.putString("medSource", AdSDK.getMedSource2());
                AppLogger.LogEvent("adRVClick", logGroup);
            }

            @Override
            public void onShown() {
                LogUtils.d(TAG + "show success");
                // From here on, isAdLoaded is false even though the ad is still playing.
                isLoaded.set(false);
                Bundle logGroup = new Bundle();
                logGroup.putString("medSource", AdSDK.getMedSource2());
                AppLogger.LogEvent("adRVShow", logGroup);
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show rewarded");
                mAdRewarded.set(true);
            }
        });
    }

    /**
     * Reused across calls while the same activity is current, and made again for a new one.
     */
    private static LoadingDialog loadingDialog;

    public static void showAdUntilTimeout(AdRewardListener listener) {
        showAdUntilTimeout(listener, 5);
    }

    /**
     * Polls once a second: with retryTimes above zero it shows the dialog, asks for a load and
     * posts itself again with one try fewer. With the default of 5, the fifth repost, about five
     * seconds in, finds retryTimes at 0 and fails with false, an event and a toast. A cached ad at
     * any poll closes the dialog and shows the ad.
     */
    public static void showAdUntilTimeout(AdRewardListener listener, int retryTimes) {
        if (BaseConfig.idIsNull("REWARD_VIDEO_PLACEMENT_ID_2")) {
            LogUtils.d(TAG + "id is null");
            Bundle logGroup = new Bundle();
            logGroup.putString("failureReason", "id is empty");
            AppLogger.LogEvent("adRVShowFailed", logGroup);
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        // With no current activity, polling ends quietly, with no listener call.
        if (currentActivity == null) {
            return;
        }
        // A new dialog is made whenever the current activity is not the one that owns the cached
        // dialog.
        if (loadingDialog == null || loadingDialog.getOwnerActivity() != currentActivity) {
            loadingDialog = new LoadingDialog(currentActivity);
        }
        if (isAdLoaded()) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            RewardVideoAdHelper2.showAd(listener);
        } else if (retryTimes > 0) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // loadAd does nothing while a load is running, so each poll adds at most one request.
            loadAd(currentActivity);
            ThreadUtils.runOnUiThreadDelayed(() -> showAdUntilTimeout(listener, retryTimes - 1), 1000L);
        } else {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (listener != null) {
                listener.onReward(false);
            }
            Bundle logGroup = new Bundle();
            logGroup.putString("failureReason", "noCache");
            AppLogger.LogEvent("adRVShowFailed", logGroup);
            Toast.makeText(currentActivity, "AD is preparing," + "Please Try again later!", Toast.LENGTH_SHORT).show();
        }
    }

}
