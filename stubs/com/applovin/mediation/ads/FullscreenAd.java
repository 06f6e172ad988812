// Stand-in for the AppLovin MAX SDK (ad service, not reachable here): load and show shared by interstitial and rewarded ads.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    private final String adUnitId;
    private final String format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean destroyed;

    FullscreenAd(String adUnitId, String format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    static void runLater(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** A non-empty unit id fills, an empty one fails; answered on the main thread. */
    public void loadAd() {
        destroyed = false;
        runLater(() -> {
            if (destroyed) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(204, "No fill: empty ad unit id"));
                return;
            }
            // Fills without any network request, whereas the real SDK may answer no fill.
            ad = new MaxAd(adUnitId, format);
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    /** Displays the loaded ad (once), pays its revenue, then closes it; an ad not loaded fails to display. */
    public void showAd() {
        final MaxAd shown = ad;
        ad = null;
        runLater(() -> {
            if (shown == null) {
                if (listener != null) listener.onAdDisplayFailed(new MaxAd(adUnitId, format), new MaxError(-23, "Ad not ready to be shown"));
                return;
            }
            if (listener != null) listener.onAdDisplayed(shown);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(shown);
            onShown(shown);
            // Closes by itself one main-looper turn later, while a real ad stays shown until the
            // user closes it.
            runLater(() -> {
                if (listener != null) listener.onAdHidden(shown);
            });
        });
    }

    void onShown(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
        ad = null;
    }
}
