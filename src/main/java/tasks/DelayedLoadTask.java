/*
 * Holds a deferred ad load with its activity, id and listener, and when run sends it to the
 * matching load entry point chosen by the ad's runtime class.
 */
package tasks;

import android.app.Activity;

import com.torvotia.general.ad.Ad;
import com.torvotia.general.ad.AdLoadListener;
import com.torvotia.general.ad.FeedAd;
import com.torvotia.general.ad.NativeAd;
import com.torvotia.general.ad.RewardVideoAd;

// Retries a load that waited for the ad SDK's init, on the ad that asked for it
public final class DelayedLoadTask implements Runnable {
    public final Ad ad;
    public final Activity activity;
    public final String id;
    public final AdLoadListener listener;

    public DelayedLoadTask(Ad ad, Activity activity, String id, AdLoadListener listener) {
        this.ad = ad;
        this.activity = activity;
        this.id = id;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // FeedAd is tested before NativeAd, so a FeedAd that is also a NativeAd takes the feed
        // path.
        if (ad instanceof FeedAd) {
            FeedAd.loadAdDelayed((FeedAd) ad, activity, id, listener);
        } else if (ad instanceof NativeAd) {
            NativeAd.dispatchLoadAd((NativeAd) ad, activity, id, listener);
        } else {
            // Every other Ad is cast to RewardVideoAd.
            RewardVideoAd.dispatchLoadAd((RewardVideoAd) ad, activity, id, listener);
        }
    }

}
