// Stand-in for the AppLovin MAX SDK (ad service, not reachable here): loads a native ad into a MaxNativeAdView.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean destroyed;

    /**
     * The context is ignored, unlike the real loader.
     */
    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** A non-empty unit id fills the view, an empty one fails; revenue is paid when the view is first shown. */
    public void loadAd(MaxNativeAdView view) {
        // No network request is made, unlike the real loader, so every non-empty id fills with the
        // same stub content.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onNativeAdLoadFailed(adUnitId, new MaxError(204, "No fill: empty ad unit id"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, "NATIVE");
            view.render(ad, v -> {
                if (!destroyed && listener != null) listener.onNativeAdClicked(ad);
            });
            view.onShown = () -> {
                if (!destroyed && revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            };
            if (listener != null) listener.onNativeAdLoaded(view, ad);
        });
    }

    public void destroy(MaxAd ad) {
        // Nothing is held per ad here.
    }

    public void destroy() {
        destroyed = true;
    }
}
