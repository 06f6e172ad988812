// Stand-in for the AppLovin MAX SDK (ad service, not reachable here): an interstitial ad.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd {
    /**
     * Ignores the activity the real SDK uses.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, "INTER");
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }
}
