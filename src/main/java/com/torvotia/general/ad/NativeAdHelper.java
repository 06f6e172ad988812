/*
 * Keeps one app-wide native ad in static state and drives its load, retries and display. loadAd
 * blocks duplicate loads with an atomic flag and creates a NativeAd. requestLoad then sends the
 * request, logs analytics events and schedules a delayed check. checkTimeout, reached through
 * onReloadTimeout, requests again while the attempt limit from Config allows. showAd attaches a
 * shared FrameLayout to the current activity and shows the ad in it, while showSplashAd opens
 * NativeSplashActivity. A shown ad clears the loaded flag, and a closed one is destroyed and
 * replaced by a new load through hideAd.
 */
package com.torvotia.general.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvotia.general.AdSDK;
import com.torvotia.general.BaseConfig;
import com.torvotia.general.Constants;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.ui.NativeSplashActivity;
import com.torvotia.general.utils.AppLogger;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.ThreadUtils;
import com.torvotia.general.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAdHelper {

    private static final String TAG = "NativeAdHelper";

    /**
     * The current ad: replaced by a new instance on each load that passes the checks in loadAd,
     * and null after hideAd.
     */
    @SuppressLint("StaticFieldLeak")
    public static NativeAd mAd;

    // 自定义广告容器的parent
    @SuppressLint("StaticFieldLeak")
    private static final FrameLayout mParent = new FrameLayout(Utils.getContext());

    // 加载广告
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();

    // 是否加载成功
    private static final AtomicBoolean isLoaded = new AtomicBoolean();

    // 是否超时
    private static boolean isTimeout = false;

    // 记录重试次数
    private static int reloadNum = 0;

    // 默认超时时间(秒)
    private static int defaultTimeout = 5;

    // 默认加载失败时的重试次数
    private static int defaultRetryLimit = 2;

    /**
     * 销毁广告
     */
    public static void hideAd() {
        // Destroys the current ad and, when an activity is in the foreground, starts the next load
        // at once.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity == null) {
            return;
        }
        loadAd(activity);
    }

    /**
     * 广告是否已加载
     *
     * @return boolean
     */
    public static boolean isAdLoaded() {
        // All three must hold. After onShown clears the helper flag, the NativeAd may still hold
        // its ad but this returns false, so the next loadAd destroys it and requests a new one.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    /**
     * 判断是否为广告加载超时
     *
     * @param activity Activity
     * @param startTime long
     */
    private static void checkTimeout(Activity activity, long startTime) {
        // Runs after the delayed timer. reloadNum already counts the first request, so the default
        // limit of 2 allows at most two requests: reloadNum 1 causes a reload, reloadNum 2 stops
        // and clears the loading flag. A load that succeeded has cleared the flag, so its check
        // does nothing, even once the ad has been shown.
        if (mAdLoading.get() && !isLoaded.get()) {
            isTimeout = true;
            // The remote retry_limit value overrides defaultRetryLimit for each check.
            int reloadMaxNum = Config.getInstance().getIntFetch("retry_limit", defaultRetryLimit);
            if (reloadNum < reloadMaxNum) {
                LogUtils.d(TAG + "load timeout,reload." + reloadNum + ",reloadMaxNum=" + reloadMaxNum);
                requestLoad(activity, startTime, "reLoad");
            } else {
                mAdLoading.set(false);
            }
        }
    }

    /**
     * 加载广告
     *
     * @param activity Activity
     */
    public static void loadAd(Activity activity) {
        // Returns before touching the loading flag when no placement id is configured, so a later
        // call can still start a load.
        if (BaseConfig.idIsNull("NATIVE_PLACEMENT_ID")) {
            LogUtils.d(TAG + "load id is null");
            return;
        }
        // 广告已加载，直接return
        if (isAdLoaded()) {
            return;
        }
        // 广告已经开始加载 直接return
        if (mAdLoading.getAndSet(true)) {
            return;
        }
        // 如果广告未null，先销毁
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        LogUtils.d(TAG + "load ad");
        // Each new load starts its own count of retries.
        reloadNum = 0;
        long startTime = System.currentTimeMillis();
        mAd = NativeAd.newInstance();
        requestLoad(activity, startTime, "load");
    }

    /**
     * 加载方法
     *
     * @param activity  Activity
     * @param startTime long
     */
    private static void requestLoad(Activity activity, long startTime, String type) {
        AdLogHelper.log(TAG + "start ", type);
        mAdLoading.set(true);
        Bundle bundle = new Bundle();
        bundle.putString("medSource", AdSDK.getMedSource());
        // reloadNum is the count before this request's check is scheduled: 0 for the first request
        // and 1 for the first retry.
        bundle.putInt("reLoad", reloadNum);
        bundle.putString("startTime", System.currentTimeMillis() + "");
        AppLogger.LogEvent("adNatLoad", bundle);
        // The placement id comes from the stored NATIVE_PLACEMENT_ID through AdUtils.getMoreId.
        String placementId = AdUtils.getMoreId(3, SPUtils.getString("NATIVE_PLACEMENT_ID"), 0);
        AdLogHelper.log(TAG, placementId);
        mAd.loadAd(activity, placementId, new AdLoadListener() {
            @Override
            public void onLoaded(String creativeId) {
                // Clearing the loading flag first makes any pending timeout check do nothing;
                // reloadNum goes back to 0 for the next cycle.
                mAdLoading.set(false);
                isLoaded.set(true);
                reloadNum = 0;
                Bundle bundle = new Bundle();
                // Load time is rounded up to whole seconds from the first request's start time, so
                // a retry that succeeds 6.2 s after the first request reports 7.
                bundle.putInt("loadTime", (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000.0));
                bundle.putString("loadType", type);
                bundle.putString("creativeId", creativeId);
                AppLogger.LogEvent("adNatFill", bundle);
            }

            @Override
            public void onError(String error) {
                // When Constants.TEXT_FUNCTION_SWITCH is true, the loading flag stays set after a
                // failure, so the scheduled check treats it as a timeout and may retry; otherwise
                // the flag is cleared and the pending check does nothing.
                if (!Constants.TEXT_FUNCTION_SWITCH) {
                    mAdLoading.set(false);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("loadTime", (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000.0));
                bundle.putString("loadType", type);
                bundle.putString("loadError", error);
                AppLogger.LogEvent("adNatLoadFailed", bundle);
            }

            @Override
            public void onTimeout() {
                if (!Constants.TEXT_FUNCTION_SWITCH) {
                    mAdLoading.set(false);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("loadTime", (int) Math.ceil((System.currentTimeMillis() - startTime) / 1000.0));
                bundle.putString("loadType", type);
                bundle.putString("loadError", "timeout");
                AppLogger.LogEvent("adNatLoadFailed", bundle);
            }
        });
        // The check is scheduled right after the request, whatever its outcome.
        scheduleReloadCheck(activity, startTime);
    }

    /**
     * 延迟重试加载
     *
     * @param activity Activity
     * @param startTime long
     */
    private static void scheduleReloadCheck(Activity activity, long startTime) {
        isTimeout = false;
        // With the default 5 s, the first request is checked after 5000 ms (reloadNum 1) and the
        // retry after 10000 ms (reloadNum 2), each delay counted from when it is scheduled.
        reloadNum = reloadNum + 1;
        int timeout = Config.getInstance().getIntFetch("time_out", defaultTimeout);
        // reLoadNum++之后启用
        long timeoutLong = 1000L * timeout * reloadNum;
        ThreadUtils.runOnUiThreadDelayed(
                new ActivityTimeRunnable(activity, startTime, 2),
                timeoutLong
        );
    }

    /**
     * 广告展示
     */
    public static void showAd() {
        if (BaseConfig.idIsNull("NATIVE_PLACEMENT_ID")) {
            LogUtils.d(TAG + "id is null");
            Bundle bundle = new Bundle();
            bundle.putString("failureReason", "id is empty");
            AppLogger.LogEvent("adNatShowFailed", bundle);
            return;
        }
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity == null) {
            return;
        }
        // 如果广告未加载，就重新加载
        if (!isAdLoaded()) {
            // Without a ready ad, this call only starts a load and shows nothing.
            loadAd(activity);
            return;
        }

        // Full width, content height, placed at the bottom of the activity's content area.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // The shared container is moved from the activity it was last shown in to the current one.
        if (mParent.getParent() != null) {
            ((ViewGroup) mParent.getParent()).removeView(mParent);
        }
        activity.addContentView(mParent, layoutParams);

        // NativeAd 展示广告
        mAd.showAd(activity, mParent, new AdShowListener() {
            @Override
            public void onClick() {

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onShown() {
                // Clears only the helper's flag, so isAdLoaded turns false while the ad is on
                // screen and the next load replaces it.
                isLoaded.set(false);
            }

            @Override
            public void onClose() {
                // A close leads to destroying this ad and loading the next one.
                hideAd();
            }

            @Override
            public void onRewarded() {

            }
        });
    }

    public static void showSplashAd() {
        AppLogger.LogEvent("adNatRequest");
        // This check runs before any other; a blocked request logs the reason interval and does
        // not start a load.
        if (!AdManager.canShowAd("backToGame")) {
            Bundle bundle = new Bundle();
            bundle.putString("failureReason", "interval");
            AppLogger.LogEvent("adNatShowFailed", bundle);
            return;
        }

        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity == null) {
            Bundle bundle = new Bundle();
            bundle.putString("failureReason", "currentActivity is null");
            AppLogger.LogEvent("adNatShowFailed", bundle);
            return;
        }
        if (!isAdLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("failureReason", "noCache");
            AppLogger.LogEvent("adNatShowFailed", bundle);
            loadAd(activity);
            return;
        }
        // Display is handed to NativeSplashActivity; this method only checks the cache and the
        // timing.
        Intent intent = new Intent(activity, NativeSplashActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Public entry to checkTimeout, taking the activity and start time of the original load.
     */
    public static void onReloadTimeout(Activity activity, long startTime) {
        checkTimeout(activity, startTime);
    }
}
