/*
 * Keeps one rewarded video ad from the primary mediation source loaded and shows it when asked,
 * logging each load, fill, failure, click and show as an analytics event. loadAd builds a fresh ad
 * instance and requestLoad sends the request. When Constants.TEXT_FUNCTION_SWITCH is on, each
 * request also posts a delayed check that sends the request again, with a growing delay, until a
 * fill arrives or the configured retry limit is reached. showAd plays a cached ad in the current
 * activity, passes the reward outcome to the caller's listener and reloads on close, falling back
 * to RewardVideoAdHelper2 when nothing is cached here. showAdUntilTimeout polls once a second
 * behind a loading dialog before giving up, and all paths share the static state below.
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
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardVideoAdHelper {
    private static final String TAG = "RewardVideoAdHelper.";
    /**
     * The single ad instance; loadAd replaces it and destroys the previous one first.
     */
    private static RewardVideoAd mAd;

    /**
     * Set when a load starts and held until a fill, the retry limit, or a failure while the retry
     * switch is off; while set, loadAd starts no new request.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static final AtomicBoolean mAdShowing = new AtomicBoolean();
    /**
     * True from onLoaded until onShown, so an ad that has started playing no longer counts as
     * cached even if the SDK object still reports it loaded.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * Cleared at the start of each show and set by onRewarded; its value at close or error is what
     * the listener receives.
     */
    private static final AtomicBoolean mAdRewarded = new AtomicBoolean();

    public static boolean isAdLoaded() {
        // All three must hold: an instance exists, the SDK reports it loaded, and it has not been
        // shown since its fill.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    private static boolean isTimeout = false;
    /**
     * Number of requests in the current retry sequence; it scales the retry delay and is compared
     * with retry_limit.
     */
    private static int reloadNum = 0;

    public static void loadAd(Activity activity) {
        if (BaseConfig.idIsNull("REWARD_VIDEO_PLACEMENT_ID")) {
            LogUtils.d(TAG + "load id is null");
            return;
        }
        // This reset comes before the early returns, so it also happens when an ad is cached or a
        // load is already running.
        reloadNum = 0;
        if (isAdLoaded()) {
            LogUtils.d(TAG + "is loaded,return");
            return;
        }
        // getAndSet checks and claims the loading flag in one step, so two callers can't both get
        // past here and start two requests.
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "is loading,return");
            return;
        }
        // A stale instance, such as one that has already been shown, is destroyed before the new
        // one is made.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        LogUtils.d(TAG + "load ad");
        // startTime is carried through every retry, so loadTime in the fill and failure events
        // counts from the first request, not the latest one.
        long startTime = System.currentTimeMillis();
        mAd = RewardVideoAd.newInstance();
        requestLoad(activity, startTime, "load");
    }

    private static void requestLoad(Activity activity, long startTime, String callerFuncName) {
        AdLogHelper.log(TAG + "start ", callerFuncName);
        // Set again here because retries come straight to this method from onReloadTimeout without
        // passing through loadAd.
        mAdLoading.set(true);
        Bundle logGroup = new Bundle();
        logGroup.putString("medSource", AdSDK.getMedSource());
        logGroup.putString("startTime", "" + System.currentTimeMillis());
        if (Constants.TEXT_FUNCTION_SWITCH){
            logGroup.putInt("reLoad", reloadNum);
        }
        AppLogger.LogEvent("adRVLoad", logGroup);
        String adUnitId = AdUtils.getMoreId(4, SPUtils.getString("REWARD_VIDEO_PLACEMENT_ID"), 0);
        AdLogHelper.log(TAG, adUnitId);
        mAd.loadAd(activity, adUnitId, new AdLoadListener() {
            @Override
            public void onError(String e) {
                AdLogHelper.log(TAG + "load error，e=", e);
                // With the retry switch on, a failure leaves mAdLoading set so that the pending
                // delayed check decides whether to retry; with it off, the failure ends the load
                // at once.
                if (!Constants.TEXT_FUNCTION_SWITCH) {
                    mAdLoading.set(false);
                }
                Bundle logGroup = new Bundle();
                // Elapsed seconds, rounded up: 1,200 ms gives 1.2 and is logged as 2, while
                // exactly 3,000 ms is logged as 3.
                int loadTime = (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000d);
                logGroup.putString("medSource", AdSDK.getMedSource());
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
                logGroup.putString("medSource", AdSDK.getMedSource());
                logGroup.putInt("loadTime", loadTime);
                // An empty creative id is left out of the fill event.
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
                logGroup.putString("medSource", AdSDK.getMedSource());
                logGroup.putInt("loadTime", loadTime);
                logGroup.putString("loadError", "timeout");
                AppLogger.LogEvent("adRVLoadFailed", logGroup);
            }
        });

        // Each request schedules its own check, so a retry sent from onReloadTimeout posts the
        // next check in turn.
        if (Constants.TEXT_FUNCTION_SWITCH){
            scheduleReloadCheck(activity, startTime);
        }
    }

    private static void scheduleReloadCheck(Activity activity, long startTime) {
        isTimeout = false;
        reloadNum = reloadNum + 1;
        // The delay grows with the attempt count: with time_out at 10 seconds, the checks fire
        // 10,000 ms, then 20,000 ms, then 30,000 ms after their requests.
        long reloadTime = Config.getInstance().getIntFetch("time_out", Constants.defaultTimeout) * 1000L * reloadNum;
        LogUtils.d(TAG + "load timeout,time=" + reloadTime);
        ThreadUtils.runOnUiThreadDelayed(new ActivityTimeRunnable(activity, startTime, 3), reloadTime);
    }

    public static void onReloadTimeout(Activity activity, long startTime) {
        // retry the load while it is still running (a loaded ad, even one shown since, ends it)
        // and the retry limit is not reached
        if (mAdLoading.get() && !isLoaded.get()) {
            isTimeout = true;
            int retryLimit = Config.getInstance().getIntFetch("retry_limit", Constants.defaultRetryLimit);
            // With retry_limit at 3, the checks that see reloadNum 1 and 2 request again and the
            // one that sees 3 stops, so at most three requests are made. Clearing mAdLoading then
            // lets a later loadAd start over.
            if (reloadNum < retryLimit) {
                LogUtils.d(TAG + "load timeout,reload." + reloadNum + ",reloadMaxNum=" + retryLimit);
                requestLoad(activity, startTime, "reLoad");
            } else {
                mAdLoading.set(false);
            }
        }
    }

    /**
     * A missing placement id returns without calling the listener. The other failures report false
     * here or leave it to RewardVideoAdHelper2, and a played ad reports through onError or
     * onClose.
     */
    public static void showAd(AdRewardListener listener) {
        if (BaseConfig.idIsNull("REWARD_VIDEO_PLACEMENT_ID")) {
            LogUtils.d(TAG + "id is null");
            Bundle logGroup = new Bundle();
            logGroup.putString("failureReason", "id is empty");
            AppLogger.LogEvent("adRVShowFailed", logGroup);
            return;
        }
        LogUtils.d(TAG + "show");
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "currentActivity is null.return");
            Bundle logGroup = new Bundle();
            logGroup.putString("medSource", AdSDK.getMedSource());
            logGroup.putString("failureReason", "currentActivity is null");
            AppLogger.LogEvent("adRVShowFailed", logGroup);
            if (listener != null) {
                listener.onReward(false);
            }
            return;
        }
        if (!isAdLoaded()) {
            LogUtils.d(TAG + "ad not load,goto load.return");
            Bundle logGroup = new Bundle();
            logGroup.putString("medSource", AdSDK.getMedSource());
            logGroup.putString("failureReason", "noCache");
            AppLogger.LogEvent("adRVShowFailed", logGroup);
            // Starts a load for a later call; this call does not wait for it.
            loadAd(currentActivity);
            // When a second source exists, the same listener is passed to RewardVideoAdHelper2,
            // which then owns the reward callback; otherwise the caller gets false at once.
            if (RewardVideoAd.isHaveTwo()){
                Bundle logGroup2 = new Bundle();
                logGroup2.putString("medSource", AdSDK.getMedSource2());
                AppLogger.LogEvent("adRVRequest", logGroup2);
                RewardVideoAdHelper2.showAd(listener);
            }else if (listener != null) {
                listener.onReward(false);
            }
            return;
        }
        // Reset before showing, so a reward earned on an earlier ad isn't reported for this one.
        mAdRewarded.set(false);
        LogUtils.d(TAG + "start show ad");
        mAd.showAd(currentActivity, null, new AdShowListener() {

            @Override
            public void onError(String e) {
                LogUtils.d(TAG + "show error，e=" + e);
                mAdShowing.set(false);
                if (listener != null) {
                    // Reports whatever reward was recorded before the error, so an error after
                    // onRewarded still gives true.
                    listener.onReward(mAdRewarded.get());
                }
                Bundle logGroup = new Bundle();
                logGroup.putString("medSource", AdSDK.getMedSource());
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
                // A replacement load starts right after close, in the activity the ad was shown
                // from.
                loadAd(currentActivity);
                NativeAdHelper.showSplashAd();
            }

            @Override
            public void onClick() {
                LogUtils.d(TAG + "show click");
                AppOpenManager.setAdClickTime();
                Bundle logGroup = new Bundle();
                logGroup.putString("medSource", AdSDK.getMedSource());
                AppLogger.LogEvent("adRVClick", logGroup);
            }

            @Override
            public void onShown() {
                LogUtils.d(TAG + "show success");
                // The cache counts as used up as soon as play begins, so isAdLoaded is false while
                // the ad is still on screen.
                isLoaded.set(false);
                Bundle logGroup = new Bundle();
                logGroup.putString("medSource", AdSDK.getMedSource());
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
     * Each call with retryTimes above zero shows the dialog, asks for a load and posts itself
     * again one second later with one try fewer. With the default of 5, the calls for 5 down to 1
     * wait. The call for 0, about five seconds after the first, gives up with false, a failure
     * event and a toast. A cached ad at any poll closes the dialog and goes through showAd.
     */
    public static void showAdUntilTimeout(AdRewardListener listener, int retryTimes) {
        if (BaseConfig.idIsNull("REWARD_VIDEO_PLACEMENT_ID")) {
            LogUtils.d(TAG + "id is null");
            Bundle logGroup = new Bundle();
            logGroup.putString("failureReason", "id is empty");
            AppLogger.LogEvent("adRVShowFailed", logGroup);
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        // With no current activity, polling stops without calling the listener or touching the
        // dialog.
        if (currentActivity == null) {
            return;
        }
        // A dialog made for an earlier activity is not reused; a new one is made for the current
        // activity.
        if (loadingDialog == null || loadingDialog.getOwnerActivity() != currentActivity) {
            loadingDialog = new LoadingDialog(currentActivity);
        }
        if (isAdLoaded()) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            RewardVideoAdHelper.showAd(listener);
        } else if (retryTimes > 0) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // loadAd returns early while a load is running, so repeated polls don't stack
            // requests.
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
