/*
 * Receives the app-open load result for one SplashAd. On success it stores the ad, registers the
 * splash revenue listener and flags the ad as loaded before telling the load listener. On failure
 * it passes the SDK message on. It also holds the revenue report that splashRevenueListener calls.
 */
package com.torvotia.general.ad;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.torvotia.general.utils.LogUtils;

class SplashAdLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {

    public final SplashAd splashAd;
    public final AdLoadListener adLoadListener;

    public SplashAdLoadCallback(SplashAd splashAd, AdLoadListener adLoadListener) {
        this.splashAd = splashAd;
        this.adLoadListener = adLoadListener;
    }

    static void reportRevenue(AdValue adValue) {
        // Micros become currency units, so 2,500,000 micros is 2.5. The ad source is sent empty
        // and the type is fixed to Splash.
        double revenue = adValue.getValueMicros() / 1000000.0d;
        String currency = adValue.getCurrencyCode();
        String medSource = com.torvotia.general.AdSDK.getMedSource();
        LogUtils.d(new StringBuilder("revenue=").append(revenue).append(",currency=").append(currency).append(",adSource=").append("").append(",adType=").append("Splash").append(",medSource=").append(medSource).toString());
        AdManager.trackAdRevenue(revenue, currency, "", "Splash", medSource);
        com.torvotia.general.AdSDK.logRoasRevenue(revenue, medSource, "SPLASH");
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        LogUtils.e("SplashAd onAdFailedToLoad: " + loadAdError.getMessage());
        if (adLoadListener != null) {
            adLoadListener.onError(loadAdError.getMessage());
        }
    }

    @Override
    public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
        LogUtils.d("SplashAd onAdLoaded");
        splashAd.mATAd = appOpenAd;
        // the second listener replaces the first
        splashAd.mATAd.setOnPaidEventListener(AdCallbackListener.defaultPaidListener);
        splashAd.mATAd.setOnPaidEventListener(AdCallbackListener.splashRevenueListener);
        // The flag is set after mATAd is assigned, so both are in place by the time the listener
        // hears onLoaded.
        splashAd.isLoaded.set(true);
        if (adLoadListener != null) {
            // No creative id is passed on to the listener.
            adLoadListener.onLoaded(null);
        }
    }

}
