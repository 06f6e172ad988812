/*
 * Wraps one MaxInterstitialAd from the mediation SDK behind the Ad interface. loadAd builds the
 * SDK object for a placement and starts loading, and showAd displays it once it is ready.
 * bindListener routes the SDK's callbacks to the AdLoadListener and AdShowListener stored last,
 * and reports revenue when the ad is displayed. Hiding the ad or a display failure destroys the
 * SDK object, so isLoaded then reports false and the instance cannot show again until it is loaded
 * again.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.torvotia.general.AdSDK;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class InterstitialAd implements Ad {

    private static final String TAG = "InterstitialAd.";

    /**
     * Set by onAdLoaded; isLoaded also requires a non-null, ready SDK object, so destroy makes the
     * instance report not loaded.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();
    private AdLoadListener adLoadListener;
    private AdShowListener adShowListener;

    /**
     * Seconds since the epoch of the last close or click, shared by all instances.
     */
    public static int interCloseTime;

    private MaxInterstitialAd mATAd;

    private InterstitialAd() {
    }

    /**
     * Needs mATAd to be non-null. The callbacks read the listener fields when they fire, so they
     * notify the listeners stored most recently rather than those present at bind time.
     */
    private void bindListener() {
        mATAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                LogUtils.d(TAG + "onAdLoaded");
                // The flag is set before the listener runs, so the listener already sees the ad as
                // loaded.
                isLoaded.set(true);
                if (adLoadListener != null) {
                    adLoadListener.onLoaded(ad.getCreativeId());
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                LogUtils.e(TAG + "getWaterfall(): " + error.getWaterfall());
                if (adLoadListener != null) {
                    String msg = "code=" + error.getCode() + ",errorMessage=" + error.getMessage();
                    LogUtils.e(TAG + "msg: " + msg);
                    adLoadListener.onError(msg);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                LogUtils.d(TAG + "onAdDisplayed");
                String adSource = ad.getNetworkName();
                LogUtils.d(TAG + "adSource=" + adSource);
                LogUtils.d(TAG + "waterfall=" + ad.getWaterfall());

                // Revenue goes to two sinks, each with the network name; the currency is always
                // "USD".
                AdManager.trackAdRevenue(ad.getRevenue(), "USD", adSource, "Inter", AdSDK.getMedSource());
                AdSDK.logRoasRevenue(ad.getRevenue(), adSource, "INTER");


                if (adShowListener != null) {
                    adShowListener.onShown();
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Milliseconds are truncated to seconds: 12345678 ms gives 12345.
                interCloseTime = (int) (System.currentTimeMillis() / 1000);
                LogUtils.d(TAG + "onAdHidden," + interCloseTime);
                // The SDK object is gone before onClose runs, so the listener already sees
                // isLoaded false.
                destroy();

                if (adShowListener != null) {
                    adShowListener.onClose();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                LogUtils.d(TAG + "onAdClicked");

                interCloseTime = (int) (System.currentTimeMillis() / 1000);

                if (adShowListener != null) {
                    adShowListener.onClick();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                LogUtils.e(TAG + "getWaterfall(): " + error.getWaterfall());
                destroy();
                if (adShowListener != null) {
                    String msg = "code=" + error.getCode() + ",errorMessage=" + error.getMessage();
                    LogUtils.e(TAG + "msg: " + msg);
                    adShowListener.onError(msg);
                }
            }
        });
    }

    public static InterstitialAd newInstance() {
        return new InterstitialAd();
    }

    public static boolean isHaveTwo() {
        return false;
    }

    @Override
    public void loadAd(final Activity activity, String placementId, AdLoadListener adLoadListener) {
        if (!AdSDK.isInit()) {
            LogUtils.d(TAG + "Ad sdk not init");
            // SDK 未初始化时一秒后重试
            ThreadUtils.runOnUiThreadDelayed(() -> loadAd(activity, placementId, adLoadListener), 1000);
            return;
        }
        // An empty placement is reported through onError without creating an SDK object.
        if (placementId.isEmpty()) {
            if (adLoadListener != null) {
                adLoadListener.onError("PlacementId is Empty!");
            }
            return;
        }
        LogUtils.d(TAG + "start load");
        // A new SDK object is created for every load, bound to the given activity.
        mATAd = new MaxInterstitialAd(placementId, activity);
        mATAd.setRevenueListener(AdCallbackListener.adRevenueListener);
        LogUtils.d(TAG + "bind listener");
        bindListener();
        this.adLoadListener = adLoadListener;
        mATAd.loadAd();
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, AdShowListener adShowListener) {
        // Returns with no callback to adShowListener unless the ad is ready.
        if (!isLoaded()) {
            LogUtils.d(TAG + "is not loaded");
            return;
        }
        LogUtils.d(TAG + "start show");
        // Storing adShowListener after rebinding still works, because the callbacks read the field
        // when they fire.
        bindListener();
        this.adShowListener = adShowListener;
        mATAd.showAd();
    }

    @Override
    public boolean isLoaded() {
        return mATAd != null && mATAd.isReady() && isLoaded.get();
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy ad");

        if (mATAd != null) {
            mATAd.destroy();
            mATAd = null;
        }
    }
}
