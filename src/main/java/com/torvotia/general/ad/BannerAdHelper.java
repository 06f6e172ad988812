/*
 * Keeps one static BannerAd and one static FrameLayout container and works them against whichever
 * activity is current. loadAd refuses to run when the id is missing, a filled banner is waiting,
 * or a load is already in flight; otherwise it replaces the banner, starts a load, and logs
 * request, fill and failure events with the elapsed time. showAd waits for SDK initialization,
 * retries on a timer while no banner is ready, and then attaches the container to the current
 * activity at the top or bottom and hands it to the banner. A closed banner leads to hideAd, which
 * destroys it and starts loading the next one.
 */
package com.torvotia.general.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvotia.general.AdSDK;
import com.torvotia.general.BaseConfig;
import com.torvotia.general.Constants;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.AppLogger;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.ThreadUtils;
import com.torvotia.general.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class BannerAdHelper {
    private static final String TAG = "BannerAdHelper.";
    @SuppressLint("StaticFieldLeak")
    private static final FrameLayout mParent = new FrameLayout(Utils.getContext());
    /**
     * Claimed with getAndSet in loadAd and released only by the load callbacks. While it is set,
     * every loadAd call returns early.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    @SuppressLint("StaticFieldLeak")
    private static BannerAd mAd;
    /**
     * Set when the banner fills and cleared on its first show. Because of this, isAdLoaded() is
     * false while a banner is displayed, and a loadAd call then destroys the visible banner and
     * loads a new one; showAd checks the banner itself, so a displayed banner is shown again.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * 是否加载超时
     */
    private static boolean isTimeout = false;
    private static int reloadNum = 0;
    /**
     * This counts show retries. At 0 a not-loaded show logs a failure and starts a load. While the
     * count is 0..10 it increments and retries after 3000 ms, so there are at most 11 retries,
     * about 33 s. The check after the last retry resets it, so a later show starts over.
     */
    private static int showRetryCount = 0;

    /**
     * 关闭广告
     */
    public static void hideAd() {
        LogUtils.d(TAG + "hide ad");
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        // Reloading needs an activity. If there is none, no new banner is loaded until a later
        // loadAd call.
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity == null) {
            return;
        }
        loadAd(activity);
    }

    public static boolean isAdLoaded() {
        // All three must hold: the helper's flag, a banner object, and that banner's own view and
        // fill flag.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

   

    private static void showAdDelayed(String orientation) {
        // Runs every showAd check again. The two-second initialization wait lands here.
        showAd(orientation);
    }

    private static void showAdRetryDelayed(String orientation) {
        // Each three-second retry lands here and rechecks the id, initialization, activity and
        // banner state.
        showAd(orientation);
    }

    public static void loadAd(Activity activity) {
        // The checks run in order: missing id, waiting fill, load in flight. Only the third claims
        // the loading flag, so the first two never leave it set.
        if (BaseConfig.idIsNull("BANNER_PLACEMENT_ID")) {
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
        // Any earlier banner is destroyed here, including one currently on screen, because after
        // its first show isAdLoaded() is false.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        // The start time is captured here and used by every callback to compute loadTime.
        long startLoad = System.currentTimeMillis();
        mAd = BannerAd.newInstance();
        requestLoad(activity, startLoad, "load");
    }

    private static void requestLoad(Activity activity, long startLoad, String from) {
        LogUtils.d(TAG + "start " + from);
        Bundle bundle = new Bundle();
        bundle.putString("medSource", AdSDK.getMedSource());
        bundle.putString("startTime", "" + System.currentTimeMillis());
        if (Constants.TEXT_FUNCTION_SWITCH) {
            // reloadNum is only added to the event when the function switch is on.
            bundle.putInt("reLoad", reloadNum);
        }
        AppLogger.LogEvent("adBannerLoad", bundle);
        String placement = SPUtils.getString("BANNER_PLACEMENT_ID");
        placement = AdUtils.getMoreId(0, placement, 0);
        AdLogHelper.log(TAG, placement);
        mAd.loadAd(activity, placement, new AdLoadListener() {

            @Override
            public void onLoaded(String creativeId) {
                LogUtils.d(TAG + "load success");
                mAdLoading.set(false);
                isLoaded.set(true);

                Bundle bundle = new Bundle();
                // Elapsed time is rounded up to whole seconds: 1200 ms gives 2, 3000 ms gives 3,
                // and 0 ms gives 0.
                int loadTime = (int) Math.ceil((System.currentTimeMillis() - startLoad) / 1000.0);
                bundle.putInt("loadTime", loadTime);
                if (creativeId.length() >= 1) {
                    bundle.putString("creativeId", creativeId);
                }
                bundle.putString("medSource", AdSDK.getMedSource());
                AppLogger.LogEvent("adBannerFill", bundle);
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load timeout");
                // Only the loading flag is cleared, so the next loadAd call can start a new
                // request.
                mAdLoading.set(false);
                Bundle bundle = new Bundle();
                int loadTime = (int) Math.ceil((System.currentTimeMillis() - startLoad) / 1000.0);
                bundle.putString("medSource", AdSDK.getMedSource());
                bundle.putInt("loadTime", loadTime);
                bundle.putString("loadError", "timeout");
                AppLogger.LogEvent("adBannerLoadFailed", bundle);
            }

            @Override
            public void onError(String e) {
                LogUtils.d(TAG + "load error,e=" + e);
                // Releasing the loading flag lets a retried show or a later loadAd request again.
                // isLoaded stays false.
                mAdLoading.set(false);
                Bundle bundle = new Bundle();
                int loadTime = (int) Math.ceil((System.currentTimeMillis() - startLoad) / 1000.0);
                bundle.putString("medSource", AdSDK.getMedSource());
                bundle.putInt("loadTime", loadTime);
                bundle.putString("loadError", e);
                AppLogger.LogEvent("adBannerLoadFailed", bundle);
            }
        });
    }

    public static void showAd() {
        showAd("down");
    }

    public static void showAd(String orientation) {
        if (BaseConfig.idIsNull("BANNER_PLACEMENT_ID")) {
            LogUtils.d(TAG + "id is null");
            Bundle bundle = new Bundle();
            bundle.putString("failureReason", "id is empty");
            AppLogger.LogEvent("adBannerShowFailed", bundle);
            return;
        }
        // Waiting for initialization does not use up the show retry count, so this wait repeats
        // every two seconds without limit.
        if (!AdSDK.isInit()) {
            LogUtils.d(TAG + "Show ad,bannerAd Ad sdk not init,try again");
            // 2秒后在主线程重新尝试
            ThreadUtils.runOnUiThreadDelayed(() -> showAdDelayed(orientation), 2000);
            return;
        }
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity == null) {
            LogUtils.d(TAG + "currentActivity is null,return");
            return;
        }

        // A banner counts as ready here from its own state alone, so a banner already on screen is
        // shown again.
        if (mAd == null || !mAd.isLoaded()) {
            // isHaveTwo always returns false, so this branch is never taken.
            if (BannerAd.isHaveTwo()) {
                //如果Banner广告未准备好，调用第二个广告
                LogUtils.d(TAG + "is ad not loaded,use other");
                Bundle bundle = new Bundle();
                bundle.putString("failureReason", "noCache");
                bundle.putString("medSource", AdSDK.getMedSource());
                AppLogger.LogEvent("adBannerShowFailed", bundle);

                Bundle bundle2 = new Bundle();
                bundle2.putString("medSource", AdSDK.getMedSource2());
                AppLogger.LogEvent("adBannerRequest", bundle2);
                BannerAdHelper2.showAd(orientation);
                return;
            }
            if (showRetryCount == 0) {
                LogUtils.d(TAG + "is ad not loaded,return");
                Bundle bundle = new Bundle();
                bundle.putString("failureReason", "noCache");
                bundle.putString("medSource", AdSDK.getMedSource());
                AppLogger.LogEvent("adBannerShowFailed", bundle);

                // If a load is already running, this call returns at once, and the retries below
                // just wait for it to finish.
                loadAd(activity);
            }
            if (showRetryCount <= 10) {
                LogUtils.d(TAG + "check BannerAd is loaded." + showRetryCount);
                showRetryCount = showRetryCount + 1;
                ThreadUtils.runOnUiThreadDelayed(() -> showAdRetryDelayed(orientation), 3000);
            } else {
                showRetryCount = 0;
            }
            return;
        }
        // A successful check resets the counter, so the next missing banner starts with a fresh
        // failure event and load.
        showRetryCount = 0;
        LogUtils.d(TAG + "Show ad");
        // The container wraps its content height, so it takes on the 50 dp height of the banner
        // view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only "up" places the banner at the top. Any other value, including "down", places it at
        // the bottom.
        if (orientation.equals("up")) {
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        // A view can have only one parent, and adding one that still has a parent throws, so the
        // container is removed from any earlier activity first.
        if (mParent.getParent() != null) {
            LogUtils.d(TAG + "clean Container parent child");
            ((ViewGroup) mParent.getParent()).removeView(mParent);
        }
        activity.addContentView(mParent, params);
        LogUtils.d(TAG + "start show");
        // BannerAd.showAd clears the container before adding its view, so repeated shows do not
        // stack banners.
        mAd.showAd(activity, mParent, new AdShowListener() {
            @Override
            public void onError(String e) {
                LogUtils.d(TAG + "error,e=" + e);
                Bundle bundle = new Bundle();
                bundle.putString("medSource", AdSDK.getMedSource());
                bundle.putString("failureReason", e);
                AppLogger.LogEvent("adBannerShowFailed", bundle);
            }

            @Override
            public void onShown() {
                LogUtils.d(TAG + "show success");
                isLoaded.set(false);
                Bundle bundle = new Bundle();
                bundle.putString("medSource", AdSDK.getMedSource());
                AppLogger.LogEvent("adBannerShow", bundle);
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show rewarded");
            }

            @Override
            public void onClick() {
                LogUtils.d(TAG + "show click");
                Bundle bundle = new Bundle();
                bundle.putString("medSource", AdSDK.getMedSource());
                AppLogger.LogEvent("adBannerClick", bundle);
            }

            @Override
            public void onClose() {
                // By this point BannerAd has already destroyed its view. hideAd then discards the
                // banner and loads a fresh one for the current activity.
                LogUtils.d(TAG + "show close");
                hideAd();
            }
        });
    }
}
