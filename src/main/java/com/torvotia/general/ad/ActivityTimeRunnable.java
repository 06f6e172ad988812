package com.torvotia.general.ad;

import android.app.Activity;

public final class ActivityTimeRunnable implements Runnable {
    public final int kind;
    public final Activity activity;
    public final long time;

    /**
     * All branches store the same values. kind matters only in run().
     */
    public ActivityTimeRunnable(Activity activity, long time, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.activity = activity;
                this.time = time;
                break;
            case 2:
                this.activity = activity;
                this.time = time;
                break;
            case 3:
                this.activity = activity;
                this.time = time;
                break;
            default:
                this.activity = activity;
                this.time = time;
        }
    }

    @Override
    public final void run() {
        // kind selects whose reload timeout runs: 0 InterstitialAdHelper, 1 InterstitialAdHelper2,
        // 2 NativeAdHelper, 3 RewardVideoAdHelper, any other RewardVideoAdHelper2. The activity is
        // held by this object until it runs.
        switch (kind) {
            case 0:
                com.torvotia.general.ad.InterstitialAdHelper.onReloadTimeout(activity, time);
                return;
            case 1:
                com.torvotia.general.ad.InterstitialAdHelper2.onReloadTimeout(activity, time);
                return;
            case 2:
                NativeAdHelper.onReloadTimeout(activity, time);
                return;
            case 3:
                RewardVideoAdHelper.onReloadTimeout(activity, time);
                return;
            default:
                RewardVideoAdHelper2.onReloadTimeout(activity, time);
        }
    }

}
