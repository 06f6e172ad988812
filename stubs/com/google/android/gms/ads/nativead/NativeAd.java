// Stand-in for Google Mobile Ads (ad service, not reachable here): a loaded native ad.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    private final String adUnitId;
    private final AdListener adListener;
    private OnPaidEventListener paidListener;
    private boolean impressed;
    private boolean destroyed;

    public NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    /**
     * Headline, body, call to action and icon are fixed here instead of the served ad's assets.
     */
    public String getHeadline() {
        return "Stub native ad";
    }

    public String getBody() {
        return "Native ad for unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return new Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(Color.rgb(255, 152, 0));
            }
        };
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    /** Called by the view showing the ad: the first call reports the impression and its revenue (0.002 USD). */
    public void recordImpression() {
        if (impressed || destroyed) return;
        impressed = true;
        // The paid value is fixed here, not reported by the network.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            adListener.onAdImpression();
            if (paidListener != null) paidListener.onPaidEvent(new AdValue(2000, "USD"));
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
