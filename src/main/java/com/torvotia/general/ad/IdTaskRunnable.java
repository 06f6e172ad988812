/*
 * Holds one string and, when run, passes it to a single action chosen by kind. The actions are
 * sending an event, showing toasts, displaying banners or interstitials, and setting a config
 * version. Both fields are fixed at construction, so a task runs the same way whenever it is
 * posted.
 */
package com.torvotia.general.ad;

import com.torvotia.general.track.IapPaySDK;

// Runs one of several deferred tasks taking a string, selected by kind
public final class IdTaskRunnable implements Runnable {
    public final int kind;
    public final String value;

    /**
     * The value is stored the same way whatever the kind, including kind 0, which only the default
     * branch covers.
     */
    public IdTaskRunnable(String value, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.value = value;
                break;
            case 2:
                this.value = value;
                break;
            case 3:
                this.value = value;
                break;
            case 4:
                this.value = value;
                break;
            case 5:
                this.value = value;
                break;
            case 6:
                this.value = value;
                break;
            case 7:
                this.value = value;
                break;
            case 8:
                this.value = value;
                break;
            case 9:
                this.value = value;
                break;
            default:
                this.value = value;
        }
    }

    @Override
    public final void run() {
        // Kinds 5 and 6 both call BannerAdHelper.showAd. Kind 9 and every value outside 0 to 8,
        // negatives included, fall to IapPaySDK.displayToast.
        switch (kind) {
            case 0:
                AdSDK.sendEvent(value);
                return;
            case 1:
                AdSDK.showToastHelper(value);
                return;
            case 2:
                AdSDK.showBannerHelper(value);
                return;
            case 3:
                AdSDK.setConfigVersion(value);
                return;
            case 4:
                AdSDK.showInterstitialHelper(value);
                return;
            case 5:
                BannerAdHelper.showAd(value);
                return;
            case 6:
                BannerAdHelper.showAd(value);
                return;
            case 7:
                BannerAdHelper2.showAdOnInit(value);
                return;
            case 8:
                BannerAdHelper2.showAdOnLoadCheck(value);
                return;
            default:
                IapPaySDK.displayToast(value);
        }
    }

}
