/*
 * Routes ad-network and payment callbacks from four listener interfaces through one class. Each
 * static instance carries a fixed kind, and every callback method switches on that kind to reach a
 * target. A kind with no case in a given method falls through to that method's default, so each
 * instance answers every interface, even one it is never registered for. Callers register these
 * shared static instances, as SplashAdLoadCallback does for app-open ads.
 */
package com.torvotia.general.ad;

import com.applovin.mediation.MaxAd;

// One shared listener type; kind selects which callback target is used
public final class AdCallbackListener implements com.google.android.gms.ads.OnPaidEventListener, com.torvotia.general.ad.AdRewardListener, com.torvotia.general.ad.AdBackListener, com.applovin.mediation.MaxAdRevenueListener {
    public final int kind;

    public AdCallbackListener(int kind) {
        this.kind = kind;
    }

    /**
     * These are kinds 0 to 14 in order. The names hint at a purpose, but only the switch cases
     * below decide what each instance actually does.
     */
    public static final AdCallbackListener splashRevenueListener = new AdCallbackListener(0);
    public static final AdCallbackListener interstitialRewardListener = new AdCallbackListener(1);
    public static final AdCallbackListener payBackListener = new AdCallbackListener(2);
    public static final AdCallbackListener googlePlayAssessListener = new AdCallbackListener(3);
    public static final AdCallbackListener checkPayBackListener = new AdCallbackListener(4);
    public static final AdCallbackListener videoRewardListener = new AdCallbackListener(5);
    public static final AdCallbackListener payPriceBackListener = new AdCallbackListener(6);
    public static final AdCallbackListener videoUntilTimeoutListener = new AdCallbackListener(7);
    public static final AdCallbackListener adRevenueListener = new AdCallbackListener(8);
    public static final AdCallbackListener feedAdRevenueListener = new AdCallbackListener(9);
    public static final AdCallbackListener rewardVideoRevenueListener = new AdCallbackListener(10);
    public static final AdCallbackListener managerPaidListener = new AdCallbackListener(11);
    public static final AdCallbackListener nativePaidListener = new AdCallbackListener(12);
    public static final AdCallbackListener paidEventListener = new AdCallbackListener(13);
    public static final AdCallbackListener defaultPaidListener = new AdCallbackListener(14);

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Kinds 8 and 10 and every unlisted kind reach com.torvotia.general.AdSDK.trackAdRevenue.
        // Only kind 9 goes to FeedAd.logAdRevenue instead.
        switch (kind) {
            case 8: {
                com.torvotia.general.AdSDK.trackAdRevenue(ad);
                return;
            }
            case 9: {
                FeedAd.logAdRevenue(ad);
                return;
            }
            case 10: {
                com.torvotia.general.AdSDK.trackAdRevenue(ad);
                return;
            }
            default: {
                com.torvotia.general.AdSDK.trackAdRevenue(ad);
            }
        }
    }

    @Override
    public void onBack(int priceCent, String currency) {
        // The unqualified AdSDK here is the class in this package, not com.torvotia.general.AdSDK.
        // For example, payPriceBackListener (kind 6) has no case, so it reaches AftergetPayPrice.
        switch (kind) {
            case 2: {
                AdSDK.AfterPay(priceCent, currency);
                return;
            }
            case 4: {
                AdSDK.AfterCheckPayOrder(priceCent, currency);
                return;
            }
            default: {
                AdSDK.AftergetPayPrice(priceCent, currency);
            }
        }
    }

    @Override
    public void onPaidEvent(com.google.android.gms.ads.AdValue value) {
        // defaultPaidListener (kind 14) lands on the default, which does the same as kind 11. Kind
        // 0 reports through SplashAdLoadCallback.reportRevenue instead.
        switch (kind) {
            case 0: {
                SplashAdLoadCallback.reportRevenue(value);
                return;
            }
            case 11: {
                AdManager.trackAdRevenue(value);
                return;
            }
            case 12: {
                NativeAd.reportPaidEvent(value);
                return;
            }
            default: {
                AdManager.trackAdRevenue(value);
            }
        }
    }

    @Override
    public void onReward(boolean success) {
        // Kind 5 and the default both call AfterPlayVideo, so videoUntilTimeoutListener (kind 7)
        // behaves like videoRewardListener here.
        switch (kind) {
            case 1: {
                AdSDK.AfterPlayInterstitial(success);
                return;
            }
            case 3: {
                AdSDK.AfterGooglePlayAssess(success);
                return;
            }
            case 5: {
                AdSDK.AfterPlayVideo(success);
                return;
            }
            default: {
                AdSDK.AfterPlayVideo(success);
            }
        }
    }

}
