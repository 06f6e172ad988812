/*
 * Carries an activity and a start time into a delayed reload-timeout check, and kind picks which
 * ad helper's onReloadTimeout receives them when run. Kind 0 goes to InterstitialAdHelper, 1 to
 * InterstitialAdHelper2, 2 to NativeAdHelper, 3 to RewardVideoAdHelper, and any other value to
 * RewardVideoAdHelper2.
 */
package com.torvotia.general.ad;

import android.app.Activity;

public final class ActivityTimeRunnable implements Runnable {
    public final int kind;
    public final Activity activity;
    public final long startTime;

    /**
     * Every branch stores the same two values, so kind only matters later in run. Kind 0 and
     * out-of-range kinds take the default branch here.
     */
    public ActivityTimeRunnable(Activity activity, long startTime, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.activity = activity;
                this.startTime = startTime;
                break;
            case 2:
                this.activity = activity;
                this.startTime = startTime;
                break;
            case 3:
                this.activity = activity;
                this.startTime = startTime;
                break;
            default:
                this.activity = activity;
                this.startTime = startTime;
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                com.torvotia.general.ad.InterstitialAdHelper.onReloadTimeout(activity, startTime);
                return;
            case 1:
                com.torvotia.general.ad.InterstitialAdHelper2.onReloadTimeout(activity, startTime);
                return;
            case 2:
                NativeAdHelper.onReloadTimeout(activity, startTime);
                return;
            case 3:
                RewardVideoAdHelper.onReloadTimeout(activity, startTime);
                return;
            default:
                RewardVideoAdHelper2.onReloadTimeout(activity, startTime);
        }
    }

}
