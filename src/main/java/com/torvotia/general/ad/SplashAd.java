/*
 * Wraps one app-open ad from the Google Mobile Ads SDK. loadAd requests the ad and hands the
 * result to SplashAdLoadCallback, which fills mATAd and sets the isLoaded flag. isLoaded reports
 * true only when both are set, and showAd does nothing until then. destroy drops the ad, so it
 * must be loaded again before it can show.
 */
package com.torvotia.general.ad;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashAd implements Ad {

    /**
     * SplashAdLoadCallback sets this once a load succeeds. destroy does not clear it, which is why
     * isLoaded also checks mATAd.
     */
    final AtomicBoolean isLoaded = new AtomicBoolean();
    AppOpenAd mATAd;

    private SplashAd() {
    }

    public static SplashAd newInstance() {
        return new SplashAd();
    }

    @Override
    public void destroy() {
        if (mATAd != null) {
            mATAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return mATAd != null && isLoaded.get();
    }

    @Override
    public void loadAd(Activity activity, String placementId, AdLoadListener adLoadListener) {
        // Until the SDK reports init, the call re-posts itself on the UI thread every second, with
        // no limit on retries. The listener hears nothing in the meantime.
        if (!com.torvotia.general.AdSDK.isInit()) {
            // SDK not ready yet: try again in a second
            ThreadUtils.runOnUiThreadDelayed(() -> loadAd(activity, placementId, adLoadListener), 1000L);
            return;
        }
        // placementId must be non-null, because isEmpty would throw on null. An empty id is
        // reported through onError and no request is made.
        if (placementId.isEmpty()) {
            if (adLoadListener != null) {
                adLoadListener.onError("PlacementId is Empty!");
            }
            return;
        }

        // The current activity's orientation is passed so the ad is requested for the screen as it
        // stands.
        AppOpenAd.load(activity, placementId, new AdRequest.Builder().build(), activity.getResources().getConfiguration().orientation, new SplashAdLoadCallback(this, adLoadListener));
    }

    @Override
    public void showAd(Activity activity, ViewGroup parentLayout, AdShowListener adShowListener) {
        if (!isLoaded()) return;
        mATAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                LogUtils.d("SplashAd onAdClicked");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                LogUtils.d("SplashAd onAdDismissedFullScreenContent");
                // Dropping mATAd makes isLoaded false, so the same ad is not shown a second time.
                SplashAd.this.destroy();
                if (adShowListener != null) {
                    adShowListener.onClose();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                LogUtils.e("SplashAd onAdFailedToShowFullScreenContent: " + adError.getMessage());
                // After a failed show the ad is kept, so isLoaded stays true and a later showAd
                // can try it again.
                if (adShowListener != null) {
                    adShowListener.onError(adError.getMessage());
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                LogUtils.d("SplashAd onAdImpression");
                if (adShowListener != null) {
                    adShowListener.onShown();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                LogUtils.d("SplashAd onAdShowedFullScreenContent");
            }
        });
        mATAd.show(activity);
    }

}
