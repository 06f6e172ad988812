/*
 * Sends analytics events under fixed names and parameter keys to Firebase Analytics, the ad SDK's
 * EventBroadcaster and Adjust. The overloads without a type route to logAnalytics, which reports
 * to Firebase and EventBroadcaster but never to Adjust. The overloads that take an int type go
 * through logEventByType or logEventWithBundleByType, which choose targets by that number. Every
 * LogEvent overload that reports hands the work to ThreadUtils.runOnUiThread, either directly or
 * through another overload, instead of calling the reporters inline.
 */
package com.torvotia.general.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvotia.general.track.AdjustSDK;

import java.util.Iterator;

import adsdk.EventBroadcaster;

import org.json.JSONObject;

/**
 * 应用事件记录器
 */
public class AppLogger {
    /**
     * 开屏广告事件
     */
    public static final String EVENT_NAME_AD_SPLASH_REQUEST = "adSplashRequest";
    /**
     * Each ad format below follows the same pattern of request, load, load-failed, fill, show and
     * show-failed events; only interstitial, banner and rewarded video add a click event.
     */
    public static final String EVENT_NAME_AD_SPLASH_LOAD = "adSplashLoad";
    public static final String EVENT_NAME_AD_SPLASH_LOAD_FAILED = "adSplashLoadFailed";
    public static final String EVENT_NAME_AD_SPLASH_FILL = "adSplashFill";
    public static final String EVENT_NAME_AD_SPLASH_SHOW = "adSplashShow";
    public static final String EVENT_NAME_AD_SPLASH_SHOW_FAILED = "adSplashShowFailed";

    /**
     * 插屏广告事件
     */
    public static final String EVENT_NAME_AD_INTER_REQUEST = "adInterRequest";
    public static final String EVENT_NAME_AD_INTER_LOAD = "adInterLoad";
    public static final String EVENT_NAME_AD_INTER_LOAD_FAILED = "adInterLoadFailed";
    public static final String EVENT_NAME_AD_INTER_FILL = "adInterFill";
    public static final String EVENT_NAME_AD_INTER_SHOW = "adInterShow";
    public static final String EVENT_NAME_AD_INTER_SHOW_FAILED = "adInterShowFailed";
    public static final String EVENT_NAME_AD_INTER_CLICK = "adInterClick";

    /**
     * 横幅广告事件
     */
    public static final String EVENT_NAME_AD_BANNER_REQUEST = "adBannerRequest";
    public static final String EVENT_NAME_AD_BANNER_LOAD = "adBannerLoad";
    public static final String EVENT_NAME_AD_BANNER_LOAD_FAILED = "adBannerLoadFailed";
    public static final String EVENT_NAME_AD_BANNER_FILL = "adBannerFill";
    public static final String EVENT_NAME_AD_BANNER_SHOW = "adBannerShow";
    public static final String EVENT_NAME_AD_BANNER_SHOW_FAILED = "adBannerShowFailed";
    public static final String EVENT_NAME_AD_BANNER_CLICK = "adBannerClick";

    /**
     * 原生广告事件
     */
    public static final String EVENT_NAME_AD_NAT_REQUEST = "adNatRequest";
    public static final String EVENT_NAME_AD_NAT_LOAD = "adNatLoad";
    public static final String EVENT_NAME_AD_NAT_LOAD_FAILED = "adNatLoadFailed";
    public static final String EVENT_NAME_AD_NAT_FILL = "adNatFill";
    public static final String EVENT_NAME_AD_NAT_SHOW = "adNatShow";
    public static final String EVENT_NAME_AD_NAT_SHOW_FAILED = "adNatShowFailed";

    /**
     * 信息流原生广告事件
     */
    public static final String EVENT_NAME_AD_NATIVE_REQUEST = "adFeedRequest";
    /**
     * These NATIVE constants send names that start with adFeed, so they stay separate from the
     * adNat names above, which the native splash screen logs.
     */
    public static final String EVENT_NAME_AD_NATIVE_LOAD = "adFeedLoad";
    public static final String EVENT_NAME_AD_NATIVE_LOAD_FAILED = "adFeedLoadfailed";
    public static final String EVENT_NAME_AD_NATIVE_FILL = "adFeedFill";
    public static final String EVENT_NAME_AD_NATIVE_SHOW = "adFeedShow";
    public static final String EVENT_NAME_AD_NATIVE_SHOW_FAILED = "adFeedShowfailed";

    /**
     * 激励视频广告事件
     */
    public static final String EVENT_NAME_AD_RV_REQUEST = "adRVRequest";
    public static final String EVENT_NAME_AD_RV_LOAD = "adRVLoad";
    public static final String EVENT_NAME_AD_RV_LOAD_FAILED = "adRVLoadFailed";
    public static final String EVENT_NAME_AD_RV_FILL = "adRVFill";
    public static final String EVENT_NAME_AD_RV_SHOW = "adRVShow";
    public static final String EVENT_NAME_AD_RV_SHOW_FAILED = "adRVShowFailed";
    public static final String EVENT_NAME_AD_RV_CLICK = "adRVClick";

    /**
     * 广告收益
     */
    public static final String EVENT_NAME_AD_REVENUE = "adRevenue";

    /**
     * 广告二次收益
     */
    public static final String EVENT_NAME_AD_SECOND_REVENUE = "adSecondRevenue";

    /**
     * 应用内购买
     */
    public static final String EVENT_NAME_IAP_INAPP_REQUEST = "iapInAppRequest";
    public static final String EVENT_NAME_IAP_INAPP_CANCEL = "iapInAppCancel";
    public static final String EVENT_NAME_IAP_INAPP_FAILED = "iapInAppFailed";
    public static final String EVENT_NAME_IAP_INAPP_CONNECT = "iapInAppConnect";
    public static final String EVENT_NAME_IAP_INAPP_CONNECT_FAILED = "iapInAppConnectFailed";

    /**
     * 订阅
     */
    public static final String EVENT_NAME_IAP_SUBS_REQUEST = "iapSubsRequest";
    public static final String EVENT_NAME_IAP_SUBS_CANCEL = "iapSubsCancel";
    public static final String EVENT_NAME_IAP_SUBS_FAILED = "iapSubsFailed";

    /**
     * 支付成功事件
     */
    public static final String EVENT_NAME_IAP_INAPP_REVENUE = "iapInAppRevenue";


    //============================= 事件 自定义参数 =====================//
    public static final String EVENT_PARAM_GOODSID = "goodsId";
    public static final String EVENT_PARAM_ORDERID = "orderId";
    public static final String EVENT_PARAM_FAILED_CODE = "errorCode";

    public static final String EVENT_PARAM_INTERTIME = "intertime";
    public static final String EVENT_PARAM_CREATIVEID = "creativeId";
    public static final String EVENT_PARAM_LOAD_TYPE = "loadType";
    public static final String EVENT_PARAM_AD_SOURCE = "adSource";
    public static final String EVENT_PARAM_MED_SOURCE = "medSource";
    //广告出现的场景
    public static final String EVENT_PARAM_GAME_SPOT = "gameSpot";

    //广告类型
    public static final String EVENT_PARAM_AD_TYPE = "adType";
    /**
     * This is the key NativeSplashActivity fills, either with EVENT_FAIL_REASON_NOT_CACHE when no
     * ad is loaded or with the ad's error message.
     */
    public static final String EVENT_PARAM_FAILURE_REASON = "failureReason";
    public static final String EVENT_PARAM_START_TIME = "startTime";
    public static final String EVENT_PARAM_LOAD_TIME = "loadTime";
    public static final String EVENT_PARAM_RE_LOAD = "reLoad";
    public static final String EVENT_PARAM_LOAD_ERROR = "loadError";
    public static final String EVENT_PARAM_FIRSTTIME = "firsttime";
    public static final String EVENT_PARAM_CURRENCY = "currency";
    public static final String EVENT_PARAM_REVENUE = "revenue";

    //============================= 失败原因 =====================//
    public static final String EVENT_FAIL_REASON_NOT_CACHE = "noCache";
    public static final String EVENT_FAIL_REASON_NOT_ID = "id is empty";
    public static final String EVENT_FAIL_REASON_NOT_MATCH = "notMatch";

    //==================== json 内属性 ========================//
    public static final String IAP_JSON_NAME_TYPE = "type";
    public static final String IAP_JSON_NAME_PRODUCT_ID = "ProductID";
    public static final String IAP_JSON_NAME_SKU_ID = "SKUID";

    /**
     * 上传不带参数的事件
     */
    public static void LogEvent(String eventName) {
        // Passes Bundle.EMPTY rather than null, so the reporters get an empty parameter set; like
        // the two-argument form, it reaches only Firebase and EventBroadcaster.
        LogEvent(eventName, Bundle.EMPTY);
    }

    /**
     * Type-routed form without parameters; see logEventByType for what each type number selects.
     */
    public static void LogEvent(String eventName, int appType) {
        ThreadUtils.runOnUiThread(() -> logEventByType(appType, eventName));
    }

    public static void LogEvent(String eventName, Bundle bundle, int appType) {
        ThreadUtils.runOnUiThread(() -> logEventWithBundleByType(appType, eventName, bundle));
    }

    /**
     * Flattens a JSON object string into a Bundle: each top-level key becomes a string entry
     * through getString, so {"level":3} yields level="3". A malformed or non-object string throws,
     * the exception is caught and logged through LogUtils.d, and the event is dropped.
     */
    public static void LogEvent(String eventName, String strParam, int appType) {
        try {
            Bundle bundle = new Bundle();
            JSONObject jsonObject = new JSONObject(strParam);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                bundle.putString(key, jsonObject.getString(key));
            }
            LogEvent(eventName, bundle, appType);
        } catch (final Exception e) {
            LogUtils.d("LogEvent error,e=" + e);
        }
    }

    /**
     * Single-parameter shortcut that builds a one-entry Bundle and routes it by type like the
     * Bundle overload.
     */
    public static void LogEvent(String eventName, String strParamsKey, String strParamsValue, int appType) {
        Bundle bundle = new Bundle();
        bundle.putString(strParamsKey, strParamsValue);
        LogEvent(eventName, bundle, appType);
    }

    public static void LogEvent(String eventName, Bundle bundle) {
        // Default route for a parameterised event: it is posted through ThreadUtils and ends in
        // logAnalytics, so Adjust is never reached from here.
        ThreadUtils.runOnUiThread(() -> logAnalytics(eventName, bundle));

    }

    // 同时上报到 firebase 和广告SDK
    public static void logAnalytics(String eventName, Bundle bundle) {
        // The Firebase instance is fetched through Utils.getContext() on each call, and the same
        // bundle goes to both targets.
        FirebaseAnalytics.getInstance(Utils.getContext()).logEvent(eventName, bundle);
        EventBroadcaster.logEvent(eventName, bundle);
    }

    //根据不同埋点日志类型上传日志
    public static void logEventByType(int logType, String eventName) {
        // Type 1 is Firebase only, 2 is EventBroadcaster only, 3 is both, and 4 is Adjust only;
        // any other value, such as 0 or 5, reports to all three.
        if (logType == 1) {//只有firebase
            FirebaseAnalytics.getInstance(Utils.getContext()).logEvent(eventName, Bundle.EMPTY);
        } else if (logType == 2) {// 只有广告SDK
            EventBroadcaster.logEvent(eventName, Bundle.EMPTY);
        } else if (logType == 3) {//  有广告和firebase
            logAnalytics(eventName, Bundle.EMPTY);
        } else if (logType == 4) {//  只有adjust
            // Adjust receives only the event name here, with no parameters.
            AdjustSDK.adjustLog(eventName);
        } else {
            logAnalytics(eventName, Bundle.EMPTY);
            AdjustSDK.adjustLog(eventName);
        }
    }

    //根据不同埋点日志类型上传日志
    public static void logEventWithBundleByType(int logType, String eventName, Bundle bundle) {
        // Uses the same type numbers as logEventByType, except that Adjust also receives the
        // bundle in types 4 and the fallback branch.
        if (logType == 1) {//只有firebase
            FirebaseAnalytics.getInstance(Utils.getContext()).logEvent(eventName, bundle);
        } else if (logType == 2) {// 只有广告SDK
            EventBroadcaster.logEvent(eventName, bundle);
        } else if (logType == 3) {//  有广告和firebase
            logAnalytics(eventName, bundle);
        } else if (logType == 4) {//  只有adjust
            AdjustSDK.adjustLog(eventName, bundle);
        } else {
            logAnalytics(eventName,bundle);
            AdjustSDK.adjustLog(eventName,bundle);
        }
    }
}
