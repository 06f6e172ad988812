/*
 * Decides whether an ad of a given config type may be shown, and reports ad revenue. canShowAd
 * runs gates in a fixed order: the config must exist, then a one-shot interstitial cooldown, then
 * the switch, impression capacity, a call counter, and the time since launch and since the last
 * show. It shares counters and timestamps through Config's current-ad map, keyed by the type plus
 * a suffix, and reads InterstitialAd.interCloseTime. The trackAdRevenue overloads send revenue
 * either to Adjust or to AppLogger.
 */
package com.torvotia.general.ad;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.google.android.gms.ads.AdValue;
import com.torvotia.general.bean.AdConfig;
import com.torvotia.general.utils.AppLogger;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.Map;

public class AdManager {

    private static final String TAG = "AdManager.";
    /**
     * Seconds since the last interstitial closed, recomputed on each cooldown check.
     */
    private static int interTime;
    /**
     * Cooldown in seconds for the next interstitial check; -1 disables the check, and
     * specialCanShowAd sets it back to -1 once it has been used.
     */
    public static int interDefaultCdTime=-1;


    public static final String AD_TYPE_SPLASH = "Splash";
    public static final String AD_TYPE_BANNER = "Banner";
    public static final String AD_TYPE_INTER = "Inter";
    public static final String AD_TYPE_REWARD = "Reward";
    public static final String AD_TYPE_NATIVE = "NAT";
    public static final String AD_TYPE_FEEDN = "";

    /**
     * Evaluation has side effects: a call that gets past the capacity gate increments that type's
     * Interval counter, even when a later gate rejects the ad.
     */
    public static boolean canShowAd(String type) {
        AdConfig adConfig = Config.getInstance().getAdConfig(type);
        LogUtils.d(TAG + "adConfig: " + adConfig);
        if (adConfig == null) {
            LogUtils.d(TAG + "adConfig is null");
            // With no splash config, the decision falls back to the switch persisted by an earlier
            // sync, and a resync is scheduled 5 seconds later for the next launch.
            if ("splash".equals(type)) {
                ThreadUtils.runOnUiThreadDelayed(()->syncSplashConfig(type, adConfig), 5000);
                int splashSwi = SPUtils.getInt("splash_swi", 0);
                LogUtils.d(TAG + "splashSwi is " + splashSwi);
                return splashSwi == 1;
            }
            // With no config, these three types are allowed and every other type is refused.
            return "normal".equals(type) || "time".equals(type) || "interval".equals(type);
        }

        // The cooldown result overrides every remaining gate: 1 allows the ad, 2 refuses it, 0
        // continues.
        int canShowAdResult = specialCanShowAd(type);
        if (canShowAdResult == 1) {
            AdLogHelper.log("AdManager.specialCanShowAd return true,",type);
            return true;
        } else if (canShowAdResult == 2) {
            AdLogHelper.log("AdManager.specialCanShowAd return false,",type);
            return false;
        }

        Map<String, Object> currentAdConfigs = Config.getInstance().getCurrentAdConfigs();
        LogUtils.d(TAG + "switch: " + adConfig.getSwi());
        if (adConfig.getSwi() == 0) {
            LogUtils.d(TAG + "canShowAd.switch return false");
            return false;
        }

        LogUtils.d(TAG + "type: " + type);
        if ("normal".equals(type)) {
            return true;
        }
        int currentImpCapacity = 0;
        if (currentAdConfigs.get(adConfig.getType() + "ImpCapacity") != null) {
            currentImpCapacity = (int) currentAdConfigs.get(adConfig.getType() + "ImpCapacity");
        }
        LogUtils.d(TAG + "impCapacity: " + adConfig.getImpCapacity() + ", currentImpCapacity: " + currentImpCapacity);
        // A capacity of 0 means unlimited; otherwise the ad is refused only once the stored count
        // exceeds the capacity.
        if (adConfig.getImpCapacity() != 0 && (currentImpCapacity > adConfig.getImpCapacity())) {
            LogUtils.d(TAG + "canShowAd.impCapacity return false");
            return false;
        }

        int currentInterval = 0;
        if (currentAdConfigs.get(adConfig.getType() + "Interval") != null) {
            currentInterval = (int) currentAdConfigs.get(adConfig.getType() + "Interval");
        }
        // With startInterval 0 and impInterval 2, the counter values 3, 6 and 9 pass. With
        // startInterval 4 and impInterval 1, the values 1 to 3 fail, 4 passes, 5 fails and 6
        // passes.
        currentInterval = currentInterval + 1;
        currentAdConfigs.put(adConfig.getType() + "Interval", currentInterval);
        LogUtils.d(TAG + "startInterval: " + adConfig.getStartInterval() + ", impInterval: " + adConfig.getImpInterval() + ", currentInterval: " + currentInterval);
        if (currentInterval < adConfig.getStartInterval() || currentInterval % (adConfig.getImpInterval() + 1) != 0) {
            LogUtils.d(TAG + "canShowAd.impInterval return false");
            return false;
        }

        long nowMillis = System.currentTimeMillis();
        long lastShowMillis = 0L;
        if (currentAdConfigs.get(adConfig.getType() + "ShowMillis") != null) {
            lastShowMillis = (long) currentAdConfigs.get(adConfig.getType() + "ShowMillis");
        }
        long launchMillis = 0L;
        // A missing launch time or last-show time counts as 0, so the matching time gate passes.
        if (currentAdConfigs.get("launchMillis") != null) {
            launchMillis = (long) currentAdConfigs.get("launchMillis");
        }
        LogUtils.d(TAG + "startTime: " + adConfig.getStartTime() + ", impTime: " +
                adConfig.getImpTime() + ", StartTimeInterval: " + ((nowMillis / 1000) - (launchMillis / 1000)) +
                ", impTimeInterval: " + ((nowMillis / 1000) - (lastShowMillis / 1000)));
        // Both gates must hold. For example, with startTime 30, an app launched 20 seconds ago is
        // refused.
        if ((nowMillis - launchMillis) >= (adConfig.getStartTime() * 1000L) && (nowMillis - lastShowMillis) >= (adConfig.getImpTime() * 1000L)) {

        } else {
            LogUtils.d(TAG + "canShowAd.TimeInterval return false");
            return false;
        }
        return true;
    }

    /**
     * Returns 0 for no decision, 1 to allow and 2 to refuse; only the three listed types are
     * checked.
     */
    private static int specialCanShowAd(String type) {
        int result = 0;
        // 只有插屏会处理,其他直接返回0
        if ("normal".equals(type) || "time".equals(type) || "interval".equals(type)) {
        } else {
            return result;
        }

        if(interDefaultCdTime == -1){
            return result;
        }

        LogUtils.d(TAG + "specialCanShowAd");
        int nowSeconds = (int) (System.currentTimeMillis() / 1000);
        if(InterstitialAd.interCloseTime==0){
            interTime=0;
        }else {
            interTime = nowSeconds - InterstitialAd.interCloseTime;
        }
        LogUtils.d(TAG + "interDefaultCdTime is "+interDefaultCdTime+",interTime is "+interTime+",interCloseTime=" + InterstitialAd.interCloseTime);

        // For example, with a 10-second cooldown and a close 4 seconds ago, 4 - 10 <= 0 gives 2.
        // An interstitial that never closed gives interTime 0 and therefore 1.
        result = interTime - interDefaultCdTime <= 0 && interTime != 0 ? 2 : 1;
        // Resetting the cooldown makes it apply to a single check only.
        interDefaultCdTime = -1;

        if (result == 1) {
            LogUtils.d(TAG + "specialCanShowAd return true");
        } else if (result == 2) {
            LogUtils.d(TAG + "specialCanShowAd return false");
        }
        return result;
    }

    public static void trackAdRevenue(AdValue adValue) {
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
        // Micros convert to currency units, so 1,500,000 micros become 1.5.
        adRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
        Adjust.trackAdRevenue(adRevenue);
    }

    public static void trackAdRevenue(double revenue, String currency) {
        Bundle params = new Bundle();
        params.putDouble("revenue", revenue);
        params.putString("currency", currency);
        AppLogger.LogEvent("adRevenue", params);
    }

    public static void trackAdRevenue(double revenue, String currency, String adSource, String adType, String mediationSource) {
        Bundle params = new Bundle();
        params.putDouble("revenue", revenue);
        params.putString("currency", currency);
        // Strings of length 0 or 1 are left out of the event.
        if (adSource != null && adSource.length() > 1) {
            params.putString("adSource", adSource);
        }
        if (adType != null && adType.length() > 1) {
            params.putString("adType", adType);
        }
        if (mediationSource != null && mediationSource.length() > 1) {
            params.putString("medSource", mediationSource);
        }
        AppLogger.LogEvent("adRevenue", params);
    }

    /**
     * Re-reads the config and persists the switch and mode, so a later launch without config can
     * decide from storage.
     */
    private static void syncSplashConfig(String type, AdConfig adConfig){
        AdConfig adConfig2 = Config.getInstance().getAdConfig(type);
        LogUtils.d(TAG + "adConfig2: " + adConfig);
        if(adConfig2 != null){
            SPUtils.put("splash_swi", adConfig2.getSwi());
            SPUtils.put("splash_mode", adConfig2.getMode());
        }
    }
}
