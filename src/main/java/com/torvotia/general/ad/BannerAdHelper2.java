/*
 * Keeps one shared banner ad for the second banner placement and shows it in a single static
 * FrameLayout laid over the current activity's content, at the top or bottom. loadAd creates a
 * fresh BannerAd2, and requestLoad gives it a listener that clears mAdLoading on every outcome and
 * sets isLoaded on a fill. showAd checks the placement id, SDK init, current activity and cache in
 * that order; while nothing is cached it starts one load and re-checks on a 3 s timer. When the ad
 * reports shown, isLoaded is cleared, so the next show needs a new load. A close destroys the ad
 * and, when an activity is current, starts that load at once.
 */
package com.torvotia.general.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvotia.general.BaseConfig;
import com.torvotia.general.Constants;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.AppLogger;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.ThreadUtils;
import com.torvotia.general.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class BannerAdHelper2 {
    private static final String TAG = "BannerAdHelper2.";
    @SuppressLint("StaticFieldLeak")
    private static BannerAd2 mAd;
    @SuppressLint("StaticFieldLeak")
    private static final FrameLayout mParent = new FrameLayout(Utils.getContext());
    /**
     * Claimed atomically in loadAd and cleared by each load callback, so at most one load is in
     * flight at a time.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    /**
     * Set on fill and cleared on shown, so it marks an ad that is loaded but not yet displayed.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    private static boolean isTimeout = false;
    private static int reloadNum = 0;
    private static int showRetryCount = 0;

    /**
     * Destroys the current ad and begins loading a replacement for the activity in front, so one
     * is ready for the next show; with no current activity, nothing is loaded.
     */
    public static void hideAd() {
        LogUtils.d(TAG + "hide ad");
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        Activity activity= ActivityLifecycleTracker.getCurrentActivity();
        if(activity==null){
            return;
        }
        BannerAdHelper2.loadAd(activity);
    }

    /**
     * True only when an instance exists, the instance itself reports loaded, and it has not been
     * shown since it filled.
     */
    public static boolean isAdLoaded() {
        if (mAd != null && mAd.isLoaded()) {
            return isLoaded.get();
        }
        return false;
    }

    private static void runShowAdOnInit(String pos) {
        showAd(pos);
    }

    private static void runShowAdOnLoadCheck(String pos) {
        showAd(pos);
    }

    /**
     * Returns early when the placement id is unset, when an unshown ad is cached, or when a load
     * is already running; getAndSet checks and claims the flag in one atomic step, so two callers
     * cannot both get past it.
     */
    public static void loadAd(Activity activity) {
        if(BaseConfig.idIsNull("BANNER_PLACEMENT_ID_2")){
            LogUtils.d(TAG + "load id is null");
            return;
        }
        if (isAdLoaded()) {
            LogUtils.d(TAG + "is ad loaded,return");
            return;
        }
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "is ad loading,return");
            return;
        }
        // Any stale instance is destroyed before the new one replaces it.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }

        // Passed on to requestLoad so each load callback can report the elapsed time.
        final long loadStartTime = System.currentTimeMillis();
        mAd = BannerAd2.newInstance();
        LogUtils.d(TAG + "start load");
        requestLoad(activity, loadStartTime, "load");
    }

    /**
     * Logs a load-request event, then starts mAd's load with a listener that turns each outcome
     * into an analytics event; mAd must be non-null, which loadAd ensures just before this call.
     */
    private static void requestLoad(Activity activity, final long loadStartTime,String from) {
        LogUtils.d(TAG + "start "+from);

        Bundle loadBundle = new Bundle();
        loadBundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
        loadBundle.putString("startTime", System.currentTimeMillis() + "");
        if (Constants.TEXT_FUNCTION_SWITCH) {
            loadBundle.putInt("reLoad", reloadNum);
        }
        AppLogger.LogEvent("adBannerLoad", loadBundle);

        mAd.loadAd(activity, "", new AdLoadListener() {
            @Override
            public void onError(String e) {
                LogUtils.d(TAG + "load error,e=" + e);
                // Every outcome clears the flag; without that, loadAd would refuse every later
                // load.
                mAdLoading.set(false);
                Bundle loadBundle = new Bundle();
                // Elapsed time is rounded up to whole seconds: 1200 ms gives ceil(1.2) = 2, while
                // 0 ms gives 0.
                int seconds = (int) Math.ceil((System.currentTimeMillis() - loadStartTime) / 1000.0);
                loadBundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
                loadBundle.putInt("loadTime", seconds);
                loadBundle.putString("loadError", e);
                AppLogger.LogEvent("adBannerLoadFailed", loadBundle);
            }

            @Override
            public void onLoaded(String creativeId) {
                LogUtils.d(TAG + "load success");
                mAdLoading.set(false);
                isLoaded.set(true);
                Bundle loadBundle = new Bundle();
                int seconds = (int) Math.ceil((System.currentTimeMillis() - loadStartTime) / 1000.0);
                loadBundle.putInt("loadTime", seconds);
                loadBundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
                // An empty creative id is left out of the fill event.
                if (creativeId.length() >= 1) {
                    loadBundle.putString("creativeId", creativeId);
                }
                AppLogger.LogEvent("adBannerFill", loadBundle);
            }

            // A timeout is logged under the same failure event as an error, with "timeout" as the
            // reason.
            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load timeout");
                mAdLoading.set(false);
                Bundle loadBundle = new Bundle();
                int seconds = (int) Math.ceil((System.currentTimeMillis() - loadStartTime) / 1000.0);
                loadBundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
                loadBundle.putInt("loadTime", seconds);
                loadBundle.putString("loadError", "timeout");
                AppLogger.LogEvent("adBannerLoadFailed", loadBundle);
            }
        });
    }

    /**
     * Defaults to the bottom; any pos other than "up" also gives the bottom.
     */
    public static void showAd() {
        showAd("down");
    }

    public static void showAd(String pos) {
        if(BaseConfig.idIsNull("BANNER_PLACEMENT_ID_2")){
            LogUtils.d(TAG + "id is null");
            Bundle showBundle = new Bundle();
            showBundle.putString("failureReason", "id is empty");
            AppLogger.LogEvent("adBannerShowFailed", showBundle);
            return;
        }
        if (!com.torvotia.general.AdSDK.isInit()) {
            LogUtils.d(TAG + "Show ad,bannerAd Ad sdk not init,try again");
            // Hands pos to an IdTaskRunnable run on the UI thread 2 s later; unlike the cache wait
            // below, this path keeps no count.
            ThreadUtils.runOnUiThreadDelayed(new IdTaskRunnable(pos, 7), 2000L);
            return;
        }
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        // With no activity in front, it returns without logging a failure or scheduling anything.
        if (activity==null) {
            LogUtils.d(TAG + "currentActivity is null,return");
            return;
        }
        if (isAdLoaded() == false) {
            // Only the first miss of a series logs noCache and starts a load; later re-checks just
            // wait for that load.
            if (showRetryCount == 0) {
                LogUtils.d(TAG + "is ad not loaded,return");
                Bundle showBundle = new Bundle();
                showBundle.putString("failureReason", "noCache");
                showBundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
                AppLogger.LogEvent("adBannerShowFailed", showBundle);
                loadAd(activity);
            }
            // Counts 0 through 10 schedule a re-check 3 seconds later, giving at most 11 re-checks
            // (about 33 s). The miss after the last one resets the count, so a later show starts
            // over with a fresh load.
            if (showRetryCount <= 10) {
                LogUtils.d(TAG + "check BannerAd is loaded." + showRetryCount);
                showRetryCount++;
                ThreadUtils.runOnUiThreadDelayed(new IdTaskRunnable(pos, 8), 3000L);
            } else {
                showRetryCount = 0;
            }
            return;
        }
        // A show that gets past the loaded check resets the re-check series.
        showRetryCount = 0;
        LogUtils.d(TAG + "Show ad");

        // The container spans the full width and wraps the banner's height; its gravity pins it to
        // the top edge for "up" and to the bottom otherwise.
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        if(pos.equals("up")){
            containerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }else{
            containerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        final FrameLayout container = mParent;
        if (container.getParent() != null) {
            LogUtils.d(TAG + "clean Container parent child");
            ((ViewGroup) container.getParent()).removeView(container);
        }
        // addContentView layers the container over the activity's existing content instead of
        // replacing it.
        activity.addContentView(container, containerParams);

        LogUtils.d(TAG + "start show");
        mAd.showAd(activity, container, new AdShowListener() {
            @Override
            public void onClick() {
                LogUtils.d(TAG + "show click");
                Bundle clickBundle = new Bundle();
                clickBundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
                AppLogger.LogEvent("adBannerClick", clickBundle);
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show close");
                // Through hideAd, closing destroys this ad and begins the next load.
                BannerAdHelper2.hideAd();
            }

            @Override
            public void onError(String e) {
                LogUtils.d(TAG + "error,e=" + e);
                Bundle showBundle = new Bundle();
                showBundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
                showBundle.putString("failureReason", e);
                AppLogger.LogEvent("adBannerShowFailed", showBundle);
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show rewarded");
            }

            @Override
            public void onShown() {
                LogUtils.d(TAG + "show success");
                // Clearing the flag makes isAdLoaded false, so the next showAd goes through the
                // load path instead of showing this ad again.
                isLoaded.set(false);
                Bundle showBundle = new Bundle();
                showBundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource2());
                AppLogger.LogEvent("adBannerShow", showBundle);
            }
        });
    }

    /**
     * This method and showAdOnLoadCheck both reach showAd(pos) through private wrappers with
     * nothing added, so they behave the same.
     */
    public static void showAdOnInit(String pos) {
        runShowAdOnInit(pos);
    }

    public static void showAdOnLoadCheck(String pos) {
        runShowAdOnLoadCheck(pos);
    }
}
