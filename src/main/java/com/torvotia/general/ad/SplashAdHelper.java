/*
 * Manages a single app-wide splash ad in static state. loadAd creates a SplashAd and loads it.
 * showAd runs a series of checks, then places the ad in a shared container inside the current
 * activity, and closing the ad destroys it and starts the next load. mAdLoading stops overlapping
 * loads, isLoaded marks a fresh fill until an impression is seen, and tryNum counts deferred show
 * retries. Each step logs an analytics event, with a failureReason whenever a show is refused.
 * Settings come from the remote splash AdConfig, or from stored preferences when it is absent.
 */
package com.torvotia.general.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvotia.general.BaseConfig;
import com.torvotia.general.bean.AdConfig;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.AppLogger;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.ThreadUtils;
import com.torvotia.general.utils.Utils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashAdHelper {
    private static final String TAG = "SplashAdHelper.";
    @SuppressLint("StaticFieldLeak")
    private static SplashAd mAd;
    @SuppressLint("StaticFieldLeak")
    private static final FrameLayout mParent = new FrameLayout(Utils.getContext());
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    /**
     * This is cleared on the first impression, so an ad that has started showing is no longer
     * reported as loaded, even before it closes.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * Counts deferred show retries in mode 1. It is reset only when showAd finds a loaded ad.
     */
    public static int tryNum = 0;


    /**
     * Returns the mode from remote config, else the stored splash_mode preference, else 0. Mode 1
     * turns on the retry loop in showAd.
     */
    public static int getMode() {
        AdConfig adConfig = Config.getInstance().getAdConfig("splash");
        LogUtils.d(TAG + "adConfig: " + adConfig);
        int splashMode;
        if (adConfig == null) {
            splashMode = SPUtils.getInt("splash_mode", 0);
            LogUtils.d(TAG + "splashMode is " + splashMode);
        } else {
            splashMode = adConfig.getMode();
        }
        LogUtils.d(TAG + "mode: " + splashMode);
        return splashMode;
    }

    /**
     * Same lookup for the on/off switch, with splash_swi as the fallback. A value of 0 makes
     * showAd refuse with reason notMatch.
     */
    public static int getSwitch() {
        AdConfig adConfig = Config.getInstance().getAdConfig("splash");
        LogUtils.d(TAG + "adConfig: " + adConfig);
        int splashSwi;
        if (adConfig == null) {
            splashSwi = SPUtils.getInt("splash_swi", 0);
            LogUtils.d(TAG + "splashSwi is " + splashSwi);
        } else {
            splashSwi = adConfig.getSwi();
        }
        LogUtils.d(TAG + "switch: " + splashSwi);
        return splashSwi;
    }


    /**
     * Runs when the ad closes. The old ad is destroyed and, if an activity is in front, a
     * replacement is loaded straight away.
     */
    public static void hideAd() {
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        final Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity == null) return;
        loadAd(activity);
    }

    public static boolean isAdLoaded() {
        // All three must hold: an instance exists, it holds a loaded ad, and no impression has
        // been seen since the last fill.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void loadAd(Activity activity) {
        if (BaseConfig.idIsNull("SPLASH_PLACEMENT_ID")) {
            LogUtils.d(TAG + "load id is null");
            return;
        }
        if (isAdLoaded()) {
            LogUtils.d(TAG + "is loaded,return");
            return;
        }
        // getAndSet claims the loading slot atomically, and every load callback clears it. A
        // second call while a load is in flight returns here, including while SplashAd is still
        // waiting for SDK init.
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "is loading,return");
            return;
        }
        // An earlier ad, one whose load failed or one already shown, is destroyed before the new
        // one is created.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        final long timestamp = System.currentTimeMillis();
        AppLogger.LogEvent("adSplashLoad");
        mAd = SplashAd.newInstance();
        LogUtils.d(TAG + "start load");
        // The requested id is derived from the stored SPLASH_PLACEMENT_ID through
        // AdUtils.getMoreId and logged before use.
        final String id = AdUtils.getMoreId(5, SPUtils.getString("SPLASH_PLACEMENT_ID"), 0);
        AdLogHelper.log(TAG, id);
        mAd.loadAd(activity, id, new AdLoadListener() {
            @Override
            public void onError(String error) {
                LogUtils.d(TAG + "load error");
                mAdLoading.set(false);
                Bundle bundle = new Bundle();
                // Load time is rounded up to whole seconds, so 1200 ms is logged as 2 and 0 ms as
                // 0.
                bundle.putInt("loadTime", (int) Math.ceil((System.currentTimeMillis() - timestamp) / 1000.0));
                bundle.putString("loadError", error);
                AppLogger.LogEvent("adSplashLoadFailed", bundle);
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load timeout");
                mAdLoading.set(false);
                Bundle bundle = new Bundle();
                bundle.putInt("loadTime", (int) Math.ceil((System.currentTimeMillis() - timestamp) / 1000.0));
                bundle.putString("loadError", "timeout");
                AppLogger.LogEvent("adSplashLoadFailed", bundle);
            }

            @Override
            public void onLoaded(String creativeId) {
                LogUtils.d(TAG + "load success");
                mAdLoading.set(false);
                isLoaded.set(true);
                Bundle bundle = new Bundle();
                bundle.putInt("loadTime", (int) Math.ceil((System.currentTimeMillis() - timestamp) / 1000.0));
                AppLogger.LogEvent("adSplashFill", bundle);
            }
        });
    }

    public static void showAd() {
        if (BaseConfig.idIsNull("SPLASH_PLACEMENT_ID")) {
            LogUtils.d(TAG + "id is null");
            Bundle bundle = new Bundle();
            bundle.putString("failureReason", "id is empty");
            AppLogger.LogEvent("adSplashShowFailed", bundle);
            return;
        }
        // The checks run in a fixed order and only the first failure is logged: missing id, switch
        // off, no activity, no cached ad, then the show interval.
        if (getSwitch() == 0) {
            LogUtils.d(TAG + "Not open splash.return");
            Bundle bundle = new Bundle();
            bundle.putString("failureReason", "notMatch");
            AppLogger.LogEvent("adSplashShowFailed", bundle);
            return;
        }
        final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "currentActivity is null");
            Bundle bundle = new Bundle();
            bundle.putString("failureReason", "currentActivity is null");
            AppLogger.LogEvent("adSplashShowFailed", bundle);
            return;
        }
        if (!isAdLoaded()) {
            LogUtils.d(TAG + "Show Splash Ad,not loaded." + tryNum);
            Bundle bundle = new Bundle();
            bundle.putString("failureReason", "noCache");
            AppLogger.LogEvent("adSplashShowFailed", bundle);
            // A miss starts a load so that a later call can find an ad ready.
            loadAd(currentActivity);
            // in mode 1, retry showing up to three times, once a second
            if (getMode() == 1 && tryNum < 3) {
                // A first miss raises tryNum to 1 and each deferred miss raises it again. After
                // four failed attempts it stays at 3, and later misses schedule nothing until a
                // loaded ad resets it.
                tryNum++;
                ThreadUtils.runOnUiThreadDelayed(SplashAdHelper::showAdDeferred, 1000L);
            }
            return;
        }
        tryNum = 0;
        if (!AdManager.canShowAd("splash")) {
            LogUtils.d(TAG + "Not open splash.return");
            Bundle bundle = new Bundle();
            bundle.putString("failureReason", "interval");
            AppLogger.LogEvent("adSplashShowFailed", bundle);
            return;
        }
        // Full width and content height, pinned bottom centre.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The shared container is moved from the activity it was last shown in to the current one.
        if (mParent.getParent() != null) {
            ((ViewGroup) mParent.getParent()).removeView(mParent);
        }
        currentActivity.addContentView(mParent, layoutParams);
        LogUtils.d(TAG + "start show");
        mAd.showAd(currentActivity, mParent, new AdShowListener() {
            @Override
            public void onError(String error) {
                LogUtils.d(TAG + "show.onError,e=" + error);
                Bundle bundle = new Bundle();
                bundle.putString("failureReason", error);
                AppLogger.LogEvent("adSplashShowFailed", bundle);
            }

            @Override
            public void onShown() {
                LogUtils.d(TAG + "show.onShown");
                isLoaded.set(false);
                AppLogger.LogEvent("adSplashShow");
            }

            @Override
            public void onClick() {
                LogUtils.d(TAG + "show.onClick");
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show.onRewarded");
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show.onClose");
                SplashAdHelper.hideAd();
                Map<String, Object> config = Config.getInstance().getCurrentAdConfigs();
                // The counter starts from 0 when absent, so the first close stores 1.
                // splashShowMillis records the close time, and both values are put into the map
                // from getCurrentAdConfigs.
                int capacity = config.get("splashImpCapacity") != null ? ((int) config.get("splashImpCapacity")) : 0;
                config.put("splashImpCapacity", ++capacity);
                config.put("splashShowMillis", System.currentTimeMillis());
            }
        });
    }

    /**
     * Static target for the delayed retry posted from showAd; it re-runs the full check sequence.
     */
    static void showAdDeferred() {
        showAd();
    }

}
