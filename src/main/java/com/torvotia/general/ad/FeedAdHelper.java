/*
 * Keeps one native feed ad in static state, loads it on demand and shows it in a single shared
 * FrameLayout attached to whichever activity is current. loadAd destroys any previous ad, creates
 * a fresh FeedAd and passes it to requestLoad, which logs analytics events and, while
 * Constants.TEXT_FUNCTION_SWITCH is on, arms a delayed check that reloads the same ad if it has
 * not loaded in time. showAd first refreshes the feedControl fields from the "native" ad config.
 * It then shows the cached ad, turns the call into a load-then-show, or starts a plain load when
 * nothing is cached. When a shown ad is closed, hideAd destroys it and loads the next one. The
 * mAdLoading flag lets only one load sequence run at a time.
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
import com.torvotia.general.bean.AdConfig;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.AppLogger;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.SizeUtils;
import com.torvotia.general.utils.ThreadUtils;
import com.torvotia.general.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FeedAdHelper {

    private static final String TAG = "NativeFeedAdHelper.";

    /**
     * True from the moment loadAd claims a load until a load callback clears it; getAndSet in
     * loadAd lets only one caller start a load sequence.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();
    @SuppressLint("StaticFieldLeak")
    private static final FrameLayout mParent = new FrameLayout(Utils.getContext());
    @SuppressLint("StaticFieldLeak")
    public static FeedAd mAd;
    /**
     * Set when a load succeeds and cleared when the ad is shown, so isAdLoaded turns false after
     * one show even if mAd itself still reports loaded.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    private static boolean isTimeout = false;
    /**
     * Retry counter for the current load sequence: reset to 0 by loadAd and by a successful load,
     * raised by each reLoad attempt, and forced to at least 1 when a check is scheduled; it both
     * scales the check delay and caps retries.
     */
    private static int reloadNum = 0;

    /**
     * Cleared by the first show of a non-zero ad type and never set again in this class, so only
     * that first call takes the load-then-show path.
     */
    private static boolean isFirstShow = true;
    private static int tryLoadMaxNum = 3;
    private static int tryLoadNum = 0;

    /**
     * All three must hold; the helper's own flag makes an ad that has already been shown count as
     * not loaded.
     */
    public static boolean isAdLoaded() {
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    /**
     * Preloads without showing; the empty strings fill show parameters that requestLoad only uses
     * when isShowAd is true.
     */
    public static void loadAd(Activity activity) {
        loadAd(activity, false, "", "", "", "");
    }

    /**
     * Runs one load attempt on the current mAd. startTime is the start of the first
     * attempt, so the reported loadTime includes all retries.
     */
    private static void requestLoad(final Activity activity, final long startTime, String method, boolean isShowAd, String whereposition, String adType, String fullscreneExit, String timevalue) {
        LogUtils.d(TAG + "start " + method);
        // Only retries started by scheduleReloadCheck pass "reLoad", so this counts retries within
        // one sequence.
        if (method.equals("reLoad")) {
            reloadNum++;
        }
        Bundle bundle = new Bundle();
        bundle.putString("medSource", AdSDK.getMedSource());
        // This is the time of this attempt, unlike the startTime argument used for loadTime in the
        // callbacks.
        bundle.putString("startTime", "" + System.currentTimeMillis());
        if (Constants.TEXT_FUNCTION_SWITCH) {
            bundle.putInt("reLoad", reloadNum);
        }
        AppLogger.LogEvent("adFeedLoad", bundle);

        String id = AdUtils.getMoreId(1, SPUtils.getString("NATIVE_FEED_ID"), 0);
        AdLogHelper.log(TAG, id);

        // All three load outcomes clear mAdLoading, so a later loadAd can start again.
        mAd.loadAd(activity, id, new AdLoadListener() {
            @Override
            public void onLoaded(String creativeId) {
                LogUtils.d(TAG + "load success");
                mAdLoading.set(false);
                isLoaded.set(true);
                // Resetting here means the next sequence's first check waits a single time_out
                // period.
                reloadNum = 0;
                Bundle bundle = new Bundle();
                // Whole seconds rounded up: a fill 1.2 s after startTime reports 2, one at exactly
                // 3.0 s reports 3.
                int time = (int) Math.ceil((double) (System.currentTimeMillis() - startTime) / 1000);
                bundle.putString("medSource", AdSDK.getMedSource());
                bundle.putInt("loadTime", time);
                if (Constants.TEXT_FUNCTION_SWITCH) {
                    bundle.putString("creativeId", creativeId);
                }
                AppLogger.LogEvent("adFeedFill", bundle);

                // Ends a load-then-show begun in showAd by calling it again with the same
                // arguments; isFirstShow is already false, so that call goes past the first-show
                // branch.
                if (isShowAd) {
                    showAd(whereposition, adType, fullscreneExit, timevalue);
                }
            }

            @Override
            public void onError(String e) {
                LogUtils.d(TAG + "load error." + e);
                mAdLoading.set(false);
                Bundle bundle = new Bundle();
                int time = (int) Math.ceil((double) (System.currentTimeMillis() - startTime) / 1000);
                bundle.putString("medSource", AdSDK.getMedSource());
                bundle.putInt("loadTime", time);
                bundle.putString("loadError", e);
                AppLogger.LogEvent("adFeedLoadfailed", bundle);
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG + "load timeout");
                mAdLoading.set(false);
                Bundle bundle = new Bundle();
                int time = (int) Math.ceil((double) (System.currentTimeMillis() - startTime) / 1000);
                bundle.putString("medSource", AdSDK.getMedSource());
                bundle.putInt("loadTime", time);
                bundle.putString("loadError", "timeout");
                AppLogger.LogEvent("adFeedLoadfailed", bundle);
            }
        });
        // The check is armed after every attempt, retries included, so each reLoad schedules the
        // next check.
        if (Constants.TEXT_FUNCTION_SWITCH) {
            scheduleReloadCheck(activity, startTime, method, isShowAd, whereposition, adType, fullscreneExit, timevalue);
        }
    }

    /**
     * After time_out seconds times the retry count, loads again if the ad it watches is still
     * current and has not loaded, and retry_limit is not reached. With time_out 10, the first check
     * runs at 10 s and the next, after one retry, at 20 s.
     */
    private static void scheduleReloadCheck(Activity activity, long startTime, String method, boolean isShowAd, String whereposition, String adType, String fullscreneExit, String timevalue) {
        isTimeout = false;
        // On the first attempt reloadNum is 0; raising it to 1 makes the first delay one full
        // time_out period instead of 0.
        if (reloadNum == 0) {
            reloadNum++;
        }
        int timeoutNum = Config.getInstance().getIntFetch("time_out", Constants.defaultTimeout);
        long timeoutdelay = timeoutNum * 1000L * reloadNum;
        LogUtils.d(TAG + "timeoutNum=" + timeoutNum);
        // Captures the watched ad; if loadAd or hideAd has since replaced or cleared mAd, the
        // check does nothing.
        final FeedAd ad = mAd;
        ThreadUtils.runOnUiThreadDelayed(() -> {
            if (ad == mAd && !ad.isLoaded()) {
                isTimeout = true;
                int reloadMaxNum = Config.getInstance().getIntFetch("retry_limit", Constants.defaultRetryLimit);
                // With retry_limit 3 there are two retries: the checks see reloadNum 1, then 2,
                // then 3, and the third check stops.
                if (reloadNum < reloadMaxNum) {
                    LogUtils.d(TAG + "load timeout,reload." + reloadNum + ",reloadMaxNum=" + reloadMaxNum);
                    requestLoad(activity, startTime, "reLoad", isShowAd, whereposition, adType, fullscreneExit, timevalue);
                }
            }
        }, timeoutdelay);
    }

    /**
     * The guards run in order: a missing id ends the call, reloadNum is reset for the new
     * sequence, a cached ad is kept unless a show was requested, and mAdLoading admits one load at
     * a time.
     */
    public static void loadAd(final Activity activity, boolean isShowAd, String whereposition, String adType, String fullscreneExit, String timevalue) {
        if (BaseConfig.idIsNull("NATIVE_FEED_ID")) {
            LogUtils.d(TAG + "load id is null");
            return;
        }
        reloadNum = 0;
        // A show request always starts a fresh load, even when an ad is cached.
        if (isAdLoaded() && !isShowAd) {
            LogUtils.d(TAG + "ad is loaded,return");
            return;
        }
        if (mAdLoading.getAndSet(true)) {
            LogUtils.d(TAG + "ad is loading,return");
            return;
        }
        // Destroying and replacing the old ad also turns any pending reload check for it into a
        // no-op.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        LogUtils.d(TAG + "start load,");
        long startTime = System.currentTimeMillis();
        mAd = FeedAd.newInstance();
        requestLoad(activity, startTime, "load", isShowAd, whereposition, adType, fullscreneExit, timevalue);
    }

    /**
     * Defaults: centred layout type "0", empty fullscreen-exit value, timevalue "0".
     */
    public static void showAd() {
        String whereposition = "center";
        String adType = "0";
        FeedAdHelper.showAd(whereposition, adType, "", "0");
    }

    public static void showAd(String whereposition, String adType, String fullscreneExit, String timevalue) {
        if (BaseConfig.idIsNull("NATIVE_FEED_ID")) {
            LogUtils.d(TAG + "id is null");
            Bundle bundle = new Bundle();
            bundle.putString("failureReason", "id is empty");
            AppLogger.LogEvent("adFeedShowfailed", bundle);
            return;
        }
        // adType must be a decimal integer string, or parseInt throws NumberFormatException before
        // the config and switch checks run.
        int adtypeInt = Integer.parseInt(adType);
        // Refreshes the feedControl fields before feedControlSwitch is read below.
        getFeedAdControl();
        FeedAd.setUi(adType, fullscreneExit);

        // A switch of 0 refuses the show. A null config leaves the fields untouched, and a static
        // int starts at 0, so until a config has been read every show is refused.
        if (feedControlSwitch == 0) {
            LogUtils.d(TAG + "controlSwitch is 0,return");
            Bundle bundle = new Bundle();
            bundle.putString("other", "notMatch");
            AppLogger.LogEvent("adFeedShowfailed", bundle);
            return;
        }

        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "currentActivity is null,return");
            return;
        }
        // With no cached ad the show fails, and a plain preload starts so that a later call can
        // show.
        if (!isAdLoaded()) {
            LogUtils.d(TAG + "not load,goto load ad,return");
            Bundle bundle = new Bundle();
            bundle.putString("other", "noCache");
            AppLogger.LogEvent("adFeedShowfailed", bundle);
            loadAd(currentActivity);
            return;
        }
        tryLoadNum = 0;

        // The first show of a non-zero type loads a new ad in that type's layout, which shows
        // once it has loaded.
        if (adtypeInt > 0 && isFirstShow) {
            LogUtils.d(TAG + "load new ad");
            isFirstShow = false;
            loadAd(currentActivity, true, whereposition, adType, fullscreneExit, timevalue);
            return;
        }
        LogUtils.d(TAG + "show,and type is " + adType);
        FrameLayout.LayoutParams layoutParams;
        // Type "0" and any type not listed get a centred wrap-content view; type "1" gets a 280 dp
        // strip pinned to the bottom.
        if (adType.equals("0")) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
        } else if (adType.equals("1")) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(280.0F));
            layoutParams.gravity = Gravity.BOTTOM;
        } else {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
        }
        // The shared container is moved from the activity it was last shown in to the current one.
        if (mParent.getParent() != null) {
            ((ViewGroup) mParent.getParent()).removeView(mParent);
        }
        // addContentView places the container above the activity's existing content.
        currentActivity.addContentView(mParent, layoutParams);
        mAd.showAd(currentActivity, mParent, new AdShowListener() {
            @Override
            public void onError(String e) {
                LogUtils.d(TAG + "show error,e=" + e);
                Bundle bundle = new Bundle();
                bundle.putString("other", e);
                AppLogger.LogEvent("adFeedShowfailed", bundle);
            }

            @Override
            public void onShown() {
                LogUtils.d(TAG + "show success");
                // Marks the shown ad as spent, so the next showAd finds nothing cached and starts
                // a load instead of showing it again.
                isLoaded.set(false);

                AppLogger.LogEvent("adFeedShow");
            }

            @Override
            public void onClick() {
                LogUtils.d(TAG + "onClick");
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "click close");

                hideAd();
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show rewarded");
            }
        });
    }

    /**
     * Destroys the current ad, then preloads a new one into the current activity; nothing is
     * loaded when no activity is current.
     */
    public static void hideAd() {
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        loadAd(currentActivity);
    }

    /**
     * Filled by getFeedAdControl; in this class only feedControlSwitch gates showing.
     */
    public static int feedControlSwitch;
    public static int feedControlDelay;
    public static int feedControlChance;
    public static int feedControlClose;

    /**
     * Used in place of any config field that is -1: switch 1 (on), delay 5, chance 0, close 1.
     */
    private static final int controlSwitchIgnore = 1;
    private static final int controlDelayIgnore = 5;
    private static final int controlChanceIgnore = 0;
    private static final int controlCloseIgnore = 1;

    private static final String feedControlStr = "native";

    /**
     * A field of -1 is replaced by its Ignore default, and any other value, 0 included, is copied
     * as is: swi -1 gives feedControlSwitch 1, while swi 0 gives 0 and blocks showAd.
     */
    public static void getFeedAdControl() {
        AdConfig adConfig = Config.getInstance().getAdConfig(feedControlStr);
        LogUtils.d(TAG + "adConfig: " + adConfig);
        if (adConfig == null) {
            return;
        }
        Config.getInstance().getCurrentAdConfigs();
        if (adConfig.getSwi() == -1) {
            feedControlSwitch = controlSwitchIgnore;
        } else {
            feedControlSwitch = adConfig.getSwi();
        }
        LogUtils.d(TAG + "feedControlSwitch: " + feedControlSwitch);
        if (adConfig.getDelay() == -1) {
            feedControlDelay = controlDelayIgnore;
        } else {
            feedControlDelay = adConfig.getDelay();
        }
        LogUtils.d(TAG + "feedControlDelay: " + feedControlDelay);
        if (adConfig.getChance() == -1) {
            feedControlChance = controlChanceIgnore;
        } else {
            feedControlChance = adConfig.getChance();
        }
        LogUtils.d(TAG + "feedControlChance: " + feedControlChance);
        if (adConfig.getClose() == -1) {
            feedControlClose = controlCloseIgnore;
        } else {
            feedControlClose = adConfig.getClose();
        }
        LogUtils.d(TAG + "feedControlClose: " + feedControlClose);
    }
}
