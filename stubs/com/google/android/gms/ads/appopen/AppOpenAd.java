// Stand-in for Google Mobile Ads (ad service, not reachable here): an app-open ad.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

public class AppOpenAd {
    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }

    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    private AppOpenAd() {
    }

    private static void runLater(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A non-empty unit id fills, an empty one fails; answered on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback loadCallback) {
        // The request and orientation are ignored and nothing is fetched, unlike the real SDK.
        runLater(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill: empty ad unit id"));
            } else {
                loadCallback.onAdLoaded(new AppOpenAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    /** Shows the ad once: shown, impression, paid (0.002 USD), then dismissed; a second show fails. */
    public void show(Activity activity) {
        final boolean again = shown;
        shown = true;
        runLater(() -> {
            FullScreenContentCallback c = callback != null ? callback : new FullScreenContentCallback() {
            };
            if (again) {
                c.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown"));
                return;
            }
            // Dismissal follows by itself one post later, where a real ad waits for the user; the
            // paid value is fixed rather than the network's.
            c.onAdShowedFullScreenContent();
            c.onAdImpression();
            if (paidListener != null) paidListener.onPaidEvent(new AdValue(2000, "USD"));
            runLater(c::onAdDismissedFullScreenContent);
        });
    }
}
