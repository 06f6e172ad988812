/*
 * Static bridge between the game layer and the Android ad, payment, analytics and device helpers.
 * Incoming requests such as the Show*, LogEvent, pay and config calls write a log line, may pass a
 * per-kind 100 ms throttle, record an analytics event and post a task to the UI thread. The
 * *Helper methods further down call the concrete ad helpers. Results travel the other way through
 * the After* methods, which turn status codes or booleans into string callbacks on one shared
 * IPlatform instance. Interstitial and rewarded-video requests also keep static timing state so
 * each request can report seconds since start and since the previous request.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvotia.general.IPlatform;
import com.torvotia.general.Platform;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.track.AdjustSDK;
import com.torvotia.general.track.DeepLinkSDK;
import com.torvotia.general.track.GooglePlaySDK;
import com.torvotia.general.track.IapPaySDK;
import com.torvotia.general.utils.AppLogger;
import com.torvotia.general.utils.AppUtils;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.JsonUtils;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.NetCheckUtil;
import com.torvotia.general.utils.ThreadUtils;
import com.torvotia.general.utils.Utils;
import com.torvotia.general.utils.VibrateUtils;

import feedtasks.FeedTaskRunnable;
import uitasks.KeyValueTaskRunnable;
import uitasks.ShowRetryTask;

/**
 * 广告SDK接口类
 */
public class AdSDK {
    private static final String TAG = "AdSDK.";
    /**
     * Single callback sink for the After* results; each call passes an event name and one or two
     * string arguments.
     */
    private static final IPlatform platform = new Platform();

    /**
     * Shown when a rewarded video fails to play and when isVideoLoaded finds no loaded video.
     */
    public static final String TIPS_RV_ERROR = "Rewards are not ready, please try it later.";

    /**
     * Interstitial timing state in whole seconds. firstTime is set by the first ShowInterstitial
     * call that passes the throttle, lastInterRequestTime stays 0 until a request has been made,
     * and interTime is the gap reported with each request.
     */
    private static int firstTime = 0;
    private static boolean isFirstUp = true;
    private static int interTime = 0;
    private static int lastInterRequestTime = 0;

    /**
     * Same timing scheme as the interstitial fields, kept apart for ShowVideo so the two ad kinds
     * do not change each other's gaps.
     */
    private static int videoFirstTime = 0;
    private static boolean isFirstVideoRequest = true;
    private static int videoInterTime = 0;
    private static int lastVideoRequestTime = 0;

    /**
     * Throttle window in milliseconds used by isTooFrequently. beforeTimes holds the last call
     * time per ad kind, and isTooFrequently writes only slots 0 to 2 (banner, interstitial,
     * video).
     */
    private static int frequentlyTime = 100;
    private static long[] beforeTimes = new long[]{0,0,0,0,0,0,0,0,0,0};

    /**
     * Status codes used by the After* methods. Only iSuccess is compared against, so any other
     * code takes the failure branch.
     */
    private static final int iSuccess = 0;
    private static final int iFail = 1;
    private static final int iError = 2;

    /**
     * Passes the order id back only on success; a failure is reported as an empty string, so the
     * receiver cannot tell which order failed.
     */
    public static void AfterCheckPayOrder(int code, String orderId) {
        LogUtils.d(TAG + "AfterCheckPayOrder,code="+code+",orderId="+orderId);
        if(code == iSuccess) {
            platform.callback("AfterCheckPayOrder",orderId);
        } else {
            platform.callback("AfterCheckPayOrder","");
        }
    }

    public static void AfterCheckSubscribeState(int code, String msg) {
        LogUtils.d(TAG + "AfterCheckSubscribeState,code="+code+",msg="+msg);
        if(code == iSuccess) {
            platform.callback("AfterCheckSubscribeState","success");
        } else {
            platform.callback("AfterCheckSubscribeState","fail");
        }
    }

    public static void AfterFetchConfig() {
        LogUtils.d(TAG + "AfterFetchConfig");
        platform.callback("AfterFetchConfig", "success");
    }

    public static void AfterGooglePlayAssess(boolean isSuccess) {
        LogUtils.d(TAG + "AfterGooglePlayAssess");
        if(isSuccess) {
            platform.callback("AfterGooglePlayAssess","success");
        } else {
            platform.callback("AfterGooglePlayAssess","fail");
        }
    }

    /**
     * Unlike the other After* methods, this one sends the order id on both branches, so the
     * receiver can match the result to its request.
     */
    public static void AfterPay(int code, String orderId) {
        LogUtils.d(TAG + "AfterPay,code="+code+",OrderId="+orderId);
        if(code == iSuccess) {
            platform.callback("AfterPay","success",orderId);
        } else {
            platform.callback("AfterPay","fail",orderId);
        }
    }

    public static void AfterPlayInterstitial(boolean isInterSuccess) {
        LogUtils.d(TAG + "AfterPlayInterstitial： " + isInterSuccess);
        if (isInterSuccess) {
            platform.callback("AfterPlayInterstitial", "success");
        } else {
            platform.callback("AfterPlayInterstitial", "fail");
        }
    }

    public static void AfterPlayVideo(boolean isRVSuccess) {
        LogUtils.d(TAG + "AfterPlayVideo");
        if(isRVSuccess) {
            platform.callback("AfterPlayVideo","success");
        } else {
            // The toast is posted through showToast before the failure callback, so the player
            // sees the message whatever the receiver does with the result.
            showToast(TIPS_RV_ERROR);
            platform.callback("AfterPlayVideo","fail");
        }
    }

    /**
     * An empty price string marks failure, the same convention as AfterCheckPayOrder.
     */
    public static void AftergetPayPrice(int code, String price) {
        LogUtils.d(TAG + "AftergetPayPrice,code="+code+",price="+price);
        if(code == iSuccess) {
            platform.callback("AftergetPayPrice",price);
        } else {
            platform.callback("AftergetPayPrice","");
        }
    }

    public static void CloseBanner() {
        LogUtils.d(TAG + "CloseBanner");
        ThreadUtils.runOnUiThread(ShowRetryTask.closeBanner);
    }

    public static void FetchConfig() {
        LogUtils.d(TAG + "FetchConfig");
        // No fetch happens here; the success callback is sent at once on the caller's thread.
        AfterFetchConfig();
    }

    public static void PhoneShake(final int strong, final int milliseconds) {
        LogUtils.d(TAG + "PhoneShake:strong= "+strong+",milliseconds=" + milliseconds);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The vibrator helper is initialised with the application context just before each
                // vibration, so the call needs no earlier setup.
                VibrateUtils.getInstance().init(Utils.getContext());
                VibrateUtils.getInstance().Vibrate(strong,milliseconds);
            }
        });
    }

    public static String GetOpenAppointLevel() {
        LogUtils.d(TAG + "GetOpenAppointLevel");
        String ret = DeepLinkSDK.getUrl();
        AdLogHelper.log(TAG + "GetOpenAppointLevel,back=", ret);
        return ret;
    }

    public static boolean GetConnectNet() {
        LogUtils.d(TAG + "GetConnectNet");
        // Delegates with isTip false, so this variant never shows the no-network dialog.
        boolean ret = GetConnectNet(false);
        LogUtils.d(TAG + "GetConnectNet,back=" + ret);
        return ret;
    }

    public static String GetPhoneLanguage() {
        LogUtils.d(TAG + "GetPhoneLanguage");
        String lan = AppUtils.getLanguage();
        AdLogHelper.log(TAG + "GetPhoneLanguage,back=",lan);
        return lan;
    }

    public static String GetOnlineValue(String para) {
        LogUtils.d(TAG + "GetOnlineValue: " + para);
        return Config.getInstance().fetch(para);
    }

    public static void SetConfigVersion(final String version) {
        LogUtils.d(TAG + "SetConfigVersion: " + version);
        // Posted as an IdTaskRunnable of kind 3 instead of being applied here; setConfigVersion
        // below is the direct property write.
        ThreadUtils.runOnUiThread(new IdTaskRunnable(version, 3));
    }

    public static void ShowBanner() {
        LogUtils.d(TAG + "ShowBanner");
        // A rejected call returns before the analytics event, so throttled requests are not
        // counted as banner requests.
        if(isTooFrequently("ShowBanner")) return;
        Bundle bundle = new Bundle();
        bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource());
        AppLogger.LogEvent("adBannerRequest", bundle);
        ThreadUtils.runOnUiThread(ShowRetryTask.showBanner);
    }

    public static void ShowBanner(final String position) {
        AdLogHelper.log(TAG + "ShowBanner ", position);
        if(isTooFrequently("ShowBanner")) return;
        Bundle bundle = new Bundle();
        bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource());
        AppLogger.LogEvent("adBannerRequest", bundle);
        // The positioned variant posts an IdTaskRunnable of kind 2 instead of the shared
        // ShowRetryTask.showBanner task; both variants share throttle slot 0.
        ThreadUtils.runOnUiThread(new IdTaskRunnable(position, 2));
    }

    public static void ShowFeedNative(final String position,final String type, final String level) {
        LogUtils.d(TAG + "ShowFeedNative,position="+position+",type="+type+",folder="+level);
        // isTooFrequently has no slot for ShowFeedNative, so beforeTime stays 0, the gap equals
        // the current epoch time, and this check never rejects.
        if(isTooFrequently("ShowFeedNative")) return;
        ThreadUtils.runOnUiThread(new FeedTaskRunnable(position, type, level,1));
    }

    public static void ShowInterstitial(final String type) {
        // A null place leaves the gameSpot parameter out of the analytics bundle.
        ShowInterstitial(type, null);
    }

    public static void ShowInterstitial(final String type,final String place) {
        LogUtils.d(TAG + "ShowInterstitial: "+(TextUtils.isEmpty(type)?"normal":type)+",gameSpot="+place);
        if (isTooFrequently("ShowInterstitial")) return;
        // Seconds since the epoch, cut to int; every gap below is a difference of such values.
        int now = (int) (System.currentTimeMillis() / 1000);
        // firstTime is measured once, on the first request that passes the throttle, and then
        // stays fixed for the life of the process.
        if (isFirstUp) {
            isFirstUp = false;
            firstTime = now - AdjustSDK.initTime;
            LogUtils.d(TAG + "Interstitial firstTime=" + firstTime);
        }
        // Example: the first request reports interTime 0; a second one 45 s later reports 45, and
        // lastInterRequestTime then moves to the second request's time.
        if (lastInterRequestTime == 0) {
            interTime = 0;
        } else {
            interTime = now - lastInterRequestTime;
        }
        lastInterRequestTime = now;
        LogUtils.d(TAG + "Interstitial interTime=" + interTime);
        Bundle bundle = new Bundle();
        bundle.putString("intertime", "" + interTime);
        bundle.putString("firsttime", "" + firstTime);
        bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource());
        if(place != null) {
            JsonUtils.jsonInBundle(place, bundle,"gameSpot");
        }
        AppLogger.LogEvent("adInterRequest", bundle);
        final String adType = TextUtils.isEmpty(type) ? "normal" : type;
        // Posted with a 200 ms delay, while the other show requests are posted at once; a null or
        // empty type becomes normal.
        ThreadUtils.runOnUiThreadDelayed(new IdTaskRunnable(adType, 4), 200);
    }

    public static void ShowInterstitial(final String type,final boolean para,final String cmd) {
        LogUtils.d(TAG + "ShowInterstitial: para=" + para);
        // When para is true and cmd holds a CD: marker, the second colon-separated part sets the
        // default interstitial cooldown before the request goes on. For example, cmd CD:15 sets
        // AdManager.interDefaultCdTime to 15.
        if(para && cmd.contains("CD:")) {
           String[] parts = cmd.split(":");
           String cd = parts[1];
           LogUtils.d(TAG + "cd=" + cd);
           AdManager.interDefaultCdTime = Integer.parseInt(cd);
        }
        ShowInterstitial(type);
    }

    public static void ShowNative() {
        LogUtils.d(TAG + "ShowNative");
        // As with ShowFeedNative, isTooFrequently keeps no slot for this kind, so the check never
        // rejects.
        if (isTooFrequently("ShowNative")) return;
        ThreadUtils.runOnUiThread(ShowRetryTask.showNative);
    }

    public static void ShowPay(String id,String orderId) {
        LogUtils.d(TAG + "showPay,goodsId="+id+",OrderId="+orderId);
        // The result comes back through AdCallbackListener.payBackListener; nothing is posted to
        // the UI thread here.
        IapPaySDK.getInstance().pay(id,orderId,AdCallbackListener.payBackListener);
    }

    public static void ShowVideo() {
        ShowVideo(null);
    }

    public static void ShowVideo(String gameSpot) {
        AdLogHelper.log(TAG + "ShowVideo,gameSpot=",gameSpot);
        if(isTooFrequently("ShowVideo")) return;
        // Same timing bookkeeping as ShowInterstitial, kept in the video fields and reported under
        // adRVRequest.
        int now = (int) (System.currentTimeMillis() / 1000);
        if (isFirstVideoRequest) {
            isFirstVideoRequest = false;
            videoFirstTime = now - AdjustSDK.initTime;
            LogUtils.d(TAG + "ShowVideo firstTime=" + videoFirstTime);
        }
        if (lastVideoRequestTime == 0) {
            videoInterTime = 0;
        } else {
            videoInterTime = now - lastVideoRequestTime;
        }
        lastVideoRequestTime = now;
        LogUtils.d(TAG + "ShowVideo interTime=" + videoInterTime);
        Bundle bundle = new Bundle();
        bundle.putString("intertime", "" + videoInterTime);
        bundle.putString("firsttime", "" + videoFirstTime);
        bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource());
        if(gameSpot != null) {
            JsonUtils.jsonInBundle(gameSpot, bundle,"gameSpot");
        }
        AppLogger.LogEvent("adRVRequest", bundle);
        ThreadUtils.runOnUiThread(ShowRetryTask.showVideo);
    }

    /**
     * Shares throttle slot 2 with ShowVideo, so a call within 100 ms of either is dropped. No
     * timing fields are updated or reported.
     */
    public static void ShowVideoUntilTimeout() {
        if (isTooFrequently("ShowVideo"))  return;
        Bundle bundle = new Bundle();
        bundle.putString("medSource", com.torvotia.general.AdSDK.getMedSource());
        AppLogger.LogEvent("adRVRequest", bundle);
        ThreadUtils.runOnUiThread(ShowRetryTask.showVideoUntilTimeout);
    }

    public static void checkPayOrder() {
        LogUtils.d(TAG + "checkPayOrder");
        IapPaySDK.getInstance().checkPayOrder(AdCallbackListener.checkPayBackListener);
    }

    public static void checkSubscribeState() {
        LogUtils.d(TAG + "checkSubscribeState");
        // Success needs both response code 0 and at least one purchase. An OK response with an
        // empty list counts as not subscribed, and msg is passed on unchanged.
        IapPaySDK.getInstance().mIapLifecycle.queryPurchase("subs", (code, msg, purchases) ->
                AfterCheckSubscribeState(code == 0 && !purchases.isEmpty() ? iSuccess : iFail, msg));
    }

    public static void LogEvent(String event) {
        LogUtils.d(TAG + "LogEvent: " + event);
        // Each LogEvent overload picks a runnable by argument shape and posts it to the UI thread;
        // the sendEvent* methods below call AppLogger directly.
        ThreadUtils.runOnUiThread(new IdTaskRunnable(event, 0));
    }

    public static void LogEvent(String event,int type) {
        LogUtils.d(TAG + "LogEvent: " + event+",type="+type);
        ThreadUtils.runOnUiThread(new IntStringTaskRunnable(event, type));
    }

    public static boolean GetConnectNet(boolean isTip) {
        LogUtils.d(TAG + "GetConnectNet,"+isTip);
        boolean ret = NetCheckUtil.checkNet(null);
        // The dialog appears only when a tip is asked for and the network check fails.
        if(isTip && (!ret)) {
            NetCheckUtil.showNetTipsDialog();
        }
        LogUtils.d(TAG + "GetConnectNet,back=" + ret);
        return ret;
    }

    public static void LogEvent(String event,String value,int type) {
        LogUtils.d(TAG + "LogEvent:name=" + event + ",param=" + value+",type="+ type);
        ThreadUtils.runOnUiThread(new BundleTaskRunnable(event, value, type));
    }

    public static void LogEvent(String event, String key, String value,int type) {
        LogUtils.d(TAG + "LogEvent:name=" + event + ",key=" + key +"value=" + value+",type="+ type);
        ThreadUtils.runOnUiThread(new KeyValueTaskRunnable(event, key,value, type));
    }

    public static void getPayPrice(String goodId,String type) {
        LogUtils.d(TAG + "getPayPrice,id="+goodId);
        IapPaySDK.getInstance().getPrice(goodId, type, AdCallbackListener.payPriceBackListener);
    }

    /**
     * Each call stores the current time before comparing, so even a rejected call restarts the
     * window. Example: for calls at t, t+50 and t+120 ms, the first passes against stamp 0, the
     * second is rejected with gap 50, and the third is rejected with gap 70, because the rejected
     * call moved the stamp to t+50.
     */
    private static boolean isTooFrequently(String sType) {
        boolean ret = false;
        long nowTime = System.currentTimeMillis();
        long diffTime = 0;
        long beforeTime = 0;
        if(sType.equals("ShowBanner")) {
            beforeTime = beforeTimes[0];
            beforeTimes[0] = nowTime;
        } else if(sType.equals("ShowInterstitial")) {
            beforeTime = beforeTimes[1];
            beforeTimes[1] = nowTime;
        } else if(sType.equals("ShowVideo")) {
            beforeTime = beforeTimes[2];
            beforeTimes[2] = nowTime;
        }
        // Any other sType leaves beforeTime at 0, so diffTime equals the current epoch time and
        // the call is never rejected.
        diffTime = nowTime - beforeTime;
        LogUtils.d(TAG + "nowTime="+nowTime+",beforeTime="+beforeTime+",time="+diffTime);
        if (diffTime < frequentlyTime) {
            ret = true;
            LogUtils.d(TAG + sType + " is too frequently");
        }
        return ret;
    }

    public static boolean isVideoLoaded() {
        // A missing video also triggers a toast and a new load on the current activity; when no
        // activity is in front, no load is started.
        boolean isLoad = RewardVideoAdHelper.isAdLoaded();
        LogUtils.d(TAG + "isVideoLoaded: " + isLoad);
        if (!isLoad) {
            showToast(TIPS_RV_ERROR);
            Activity activity = ActivityLifecycleTracker.getCurrentActivity();
            if(activity != null) {
                RewardVideoAdHelper.loadAd(activity);
            }
        }
        return isLoad;
    }

    public static void sendEvent(String eventName) {
        AppLogger.LogEvent(eventName);
    }

    public static void sendEventWithType(String eventName,int type) {
        AppLogger.LogEvent(eventName,type);
    }

    public static void sendEventWithParam(String eventName,String param,int type) {
        AppLogger.LogEvent(eventName,param,type);
    }

    public static void sendEventWithKeyValue(String eventName,String key,String value,int type) {
        AppLogger.LogEvent(eventName,key,value,type);
    }

    /**
     * Sets the configVersion user property at once, without posting to the UI thread the way
     * SetConfigVersion does.
     */
    public static void setConfigVersion(String value) {
        FirebaseAnalytics.getInstance(Utils.getContext()).setUserProperty("configVersion", value);
    }

    public static void showBannerHelper(String position) {
        // The *Helper methods carry no throttling or analytics of their own and call the concrete
        // ad helpers straight away.
        BannerAdHelper.showAd(position);
    }

    public static void showFeedNativeHelper(String position,String type, String level) {
        // Passes the fixed string 1 as the fourth argument.
        FeedAdHelper.showAd(position,type, level,"1");
    }

    public static void showGooglePlayAssessHelper() {
        GooglePlaySDK.showGooglePlayAssess(AdCallbackListener.googlePlayAssessListener);
    }

    public static void showInterstitialHelper(String adType) {
        // Interstitial results come back through AdCallbackListener.interstitialRewardListener.
        InterstitialAdHelper.showAd(adType,AdCallbackListener.interstitialRewardListener);
    }

    /**
     * Uses the current activity as the Toast context, or the application when none is in front.
     * showToast posts to the UI thread, because a Toast needs a Looper thread.
     */
    public static void showToastHelper(String msg) {
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        Toast.makeText(activity != null ? activity : Utils.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void showVideoHelper() {
        RewardVideoAdHelper.showAd(AdCallbackListener.videoRewardListener);
    }

    public static void showVideoUntilTimeoutHelper() {
        RewardVideoAdHelper.showAdUntilTimeout(AdCallbackListener.videoUntilTimeoutListener);
    }

    public static void showGooglePlayAssess() {
        LogUtils.d(TAG + "showGooglePlayAssess");
        ThreadUtils.runOnUiThread(ShowRetryTask.showGooglePlayAssess);
    }

    public static void showSplash() {
        LogUtils.d(TAG + "showSplash");
        // Splash requests are not throttled, so every call logs an adSplashRequest event.
        AppLogger.LogEvent("adSplashRequest");
        ThreadUtils.runOnUiThread(ShowRetryTask.showSplash);
    }

    public static void showToast(String msg) {
        LogUtils.d(TAG + "showToast,msg="+msg);
        ThreadUtils.runOnUiThread(new IdTaskRunnable(msg, 1));
    }

}
