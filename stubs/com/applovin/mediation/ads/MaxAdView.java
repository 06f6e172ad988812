// Stand-in for the AppLovin MAX SDK (ad service, not reachable here): a banner, a coloured box naming its ad unit.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final TextView label;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean refreshing = true;
    private boolean displayed;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setBackgroundColor(Color.rgb(46, 125, 50));
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (ad != null && listener != null) listener.onAdClicked(ad);
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** A non-empty unit id fills, an empty one fails; answered on the main thread. */
    public void loadAd() {
        // No network request is made, unlike the real SDK, so every load with a non-empty id
        // succeeds with the same fixed label.
        FullscreenAd.runLater(() -> {
            if (destroyed) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(204, "No fill: empty ad unit id"));
                return;
            }
            ad = new MaxAd(adUnitId, "BANNER");
            displayed = false;
            label.setText("Banner ad · " + adUnitId);
            if (listener != null) listener.onAdLoaded(ad);
            displayIfShown();
        });
    }

    public void startAutoRefresh() {
        refreshing = true;
        FullscreenAd.runLater(this::displayIfShown);
    }

    public void stopAutoRefresh() {
        refreshing = false;
    }

    /** The loaded ad counts as displayed (and paid) once the banner is visible with refresh on. */
    private void displayIfShown() {
        if (destroyed || ad == null || displayed || !refreshing || getVisibility() != VISIBLE) return;
        displayed = true;
        if (listener != null) listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }

    public void destroy() {
        destroyed = true;
        ad = null;
    }
}
