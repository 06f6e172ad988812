/*
 * Eight shared Runnables, one per kind, that call a banner, native, AdSDK or splash helper when
 * run; since they hold no state, each instance can be posted again and again without new
 * allocations.
 */
package uitasks;

import com.torvotia.general.ad.AdSDK;
import com.torvotia.general.ad.BannerAdHelper;
import com.torvotia.general.ad.NativeAdHelper;
import com.torvotia.general.ad.SplashAdHelper;

// Shared no-argument UI tasks, selected by kind
public final class ShowRetryTask implements Runnable {
    /**
     * The constructor is public, so other kinds can be made as well; they all land on the default
     * case.
     */
    public static final ShowRetryTask closeBanner = new ShowRetryTask(0);
    public static final ShowRetryTask showBanner = new ShowRetryTask(1);
    public static final ShowRetryTask showNative = new ShowRetryTask(2);
    public static final ShowRetryTask showVideo = new ShowRetryTask(3);
    public static final ShowRetryTask showVideoUntilTimeout = new ShowRetryTask(4);
    public static final ShowRetryTask showGooglePlayAssess = new ShowRetryTask(5);
    public static final ShowRetryTask showSplash = new ShowRetryTask(6);
    public static final ShowRetryTask showAppOpen = new ShowRetryTask(7);

    public final int kind;

    public ShowRetryTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Each case returns right after its call, so no case falls through into the next.
        switch (kind) {
            case 0:
                BannerAdHelper.hideAd();
                return;
            case 1:
                BannerAdHelper.showAd();
                return;
            case 2:
                NativeAdHelper.showAd();
                return;
            case 3:
                AdSDK.showVideoHelper();
                return;
            case 4:
                AdSDK.showVideoUntilTimeoutHelper();
                return;
            case 5:
                AdSDK.showGooglePlayAssessHelper();
                return;
            // Any kind outside 0 to 5, including 6, 7 and unknown numbers, shows the splash ad.
            default:
                // the app-open ad is the splash ad
                SplashAdHelper.showAd();
        }
    }

}
