/*
 * Wraps one Google Mobile Ads native ad behind the Ad interface. loadAd builds an AdLoader and
 * starts the request, and onNativeAdLoaded stores the ad and marks it loaded. showAd or
 * showSplashAd then inflates a TemplateView into the caller's container and binds the ad to it.
 * Loading waits in one-second steps while AdSDK is not initialised. Click, impression and close
 * events go to the AdShowListener from the latest show call, and a close destroys the ad and its
 * view. reportPaidEvent turns an AdValue into a revenue figure and tracks it through AdManager.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.torvotia.general.AdSDK;
import com.torvotia.general.R;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import listeners.NativeAdLoadedCallback;
import tasks.DelayedLoadTask;

/**
 * 原生广告类
 */
public class NativeAd implements Ad {
    /**
     * The loaded ad: null until onNativeAdLoaded and again after destroy, which makes isLoaded()
     * false whatever the flag says.
     */
    private com.google.android.gms.ads.nativead.NativeAd mATAd;

    private TemplateView mATAdView;

    /**
     * Set on load and never cleared in this class; isLoaded() also requires mATAd, so a destroyed
     * instance reads as not loaded.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * Container from the most recent show call, kept so destroy can detach the template view from
     * it.
     */
    private ViewGroup mParent;
    /**
     * Read only when the ad's click, impression and close callbacks fire, so events before the
     * first show call are just logged.
     */
    private AdShowListener adShowListener;

    private NativeAd() {
    }

    @Override
    public void destroy() {
        if (mATAd != null) {
            mATAd.destroy();
            mATAd = null;
        }
        // Only the template view is removed; other children of the stored parent stay in place.
        if (mATAdView != null) {
            if (mParent != null) {
                mParent.removeView(mATAdView);
            }
            mATAdView = null;
        }
    }

    private void bindListener() {
    }

    private void loadAdDelayed(Activity activity, String placementId, AdLoadListener adLoadListener) {
        loadAd(activity, placementId, adLoadListener);
    }

    /**
     * Converts micros to currency units and passes the result to AdManager with ad type NAT and
     * the current mediation source; for example, 1,500,000 micros gives a revenue of 1.5.
     */
    private static void reportRevenue(AdValue value) {
        double revenue = value.getValueMicros() / 1000000d;
        String currency = value.getCurrencyCode();
        String medSource = AdSDK.getMedSource();

        String logMsg = "revenue=" + revenue +
                ",currency=" + currency +
                "," + "adSource=" + "" +
                "," + "adType=" + "NAT" +
                "," + "medSource=" + medSource;
        LogUtils.d(logMsg);

        AdManager.trackAdRevenue(revenue, currency, "", "NAT", medSource);
    }

    private void onNativeAdLoaded(AdLoadListener adLoadListener, com.google.android.gms.ads.nativead.NativeAd ad) {
        LogUtils.d("NativeAd onNativeAdLoaded");
        mATAd = ad;
        mATAd.setOnPaidEventListener(AdCallbackListener.managerPaidListener);
        mATAd.setOnPaidEventListener(AdCallbackListener.nativePaidListener);
        isLoaded.set(true);
        // This path has no creative id, so the listener receives null.
        if (adLoadListener != null) {
            adLoadListener.onLoaded(null);
        }
    }

    public static NativeAd newInstance() {
        return new NativeAd();
    }

    @Override
    public boolean isLoaded() {
        return mATAd != null && isLoaded.get();
    }

    @Override
    public void loadAd(Activity activity, String placementId, AdLoadListener adLoadListener) {
        // While AdSDK is not initialised, the same request is posted again on the UI thread after
        // 1000 ms; dispatchLoadAd is a static route back into loadAd.
        if (!AdSDK.isInit()) {
            ThreadUtils.runOnUiThreadDelayed(
                    new DelayedLoadTask(this, activity, placementId, adLoadListener), 1000
            );
            return;
        }

        // placementId must be non-null; an empty id goes to the listener as an error and no
        // request is made.
        if (placementId.isEmpty()) {
            if (adLoadListener != null) {
                adLoadListener.onError("PlacementId is Empty!");
            }
            return;
        }

        // onAdLoaded below only logs; the caller's onLoaded comes from onNativeAdLoaded, and this
        // AdListener reports failures and events after the load.
        AdLoader adLoader = new AdLoader.Builder(activity, placementId)
                .forNativeAd(new NativeAdLoadedCallback(this, adLoadListener))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        LogUtils.d("NativeAd onAdClicked");
                        if (adShowListener != null) {
                            adShowListener.onClick();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        LogUtils.d("NativeAd onAdClosed");
                        // The ad is destroyed and its view detached before the show listener gets
                        // onClose, so the listener sees an unloaded instance.
                        destroy();
                        if (adShowListener != null) {
                            adShowListener.onClose();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        LogUtils.e("NativeAd onAdFailedToLoad: " + adError.getMessage());
                        if (adLoadListener != null) {
                            adLoadListener.onError(adError.getMessage());
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        LogUtils.d("NativeAd onAdImpression");
                        if (adShowListener != null) {
                            adShowListener.onShown();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        LogUtils.d("NativeAd onAdLoaded");
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        LogUtils.d("NativeAd onAdOpened");
                    }
                })
                .build();

        // 加载广告
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, AdShowListener adShowListener) {
        // Returns without any callback if no ad is loaded or the activity is finishing or
        // destroyed.
        if (!isLoaded()) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        this.mParent = parent;
        this.adShowListener = adShowListener;
        NativeTemplateStyle templateStyle = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
        // The parent is passed only for layout parameters; the view is attached below, after
        // removeAllViews clears the container.
        mATAdView = (TemplateView) LayoutInflater.from(activity).
                inflate(R.layout.ad_medium, parent, false);
        mATAdView.setStyles(templateStyle);

        mATAdView.setNativeAd(mATAd);
        parent.removeAllViews();
        parent.addView(mATAdView);
    }

    /**
     * Works like showAd, except the caller picks the layout, whose root must be a TemplateView for
     * the cast to succeed.
     */
    public void showSplashAd(Activity activity, ViewGroup parent, int layoutId, AdShowListener adShowListener) {
        if (!isLoaded()) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        this.mParent = parent;
        this.adShowListener = adShowListener;
        NativeTemplateStyle templateStyle = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
        mATAdView = (TemplateView) LayoutInflater.from(activity).
                inflate(layoutId, parent, false);
        mATAdView.setStyles(templateStyle);

        mATAdView.setNativeAd(mATAd);
        parent.removeAllViews();
        parent.addView(mATAdView);
    }

    /**
     * Static entry into the private onNativeAdLoaded, with the target instance passed explicitly.
     */
    public static void dispatchNativeAdLoaded(NativeAd nativeAd, AdLoadListener adLoadListener, com.google.android.gms.ads.nativead.NativeAd ad) {
        nativeAd.onNativeAdLoaded(adLoadListener, ad);
    }

    public static void dispatchLoadAd(NativeAd nativeAd, Activity activity, String placementId, AdLoadListener adLoadListener) {
        nativeAd.loadAdDelayed(activity, placementId, adLoadListener);
    }

    public static void reportPaidEvent(AdValue value) {
        reportRevenue(value);
    }
}
