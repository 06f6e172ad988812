/*
 * Defers a reward-video show attempt. Kind 0 calls RewardVideoAdHelper.showAdUntilTimeout with the
 * stored listener and retry count, and any other kind calls RewardVideoAdHelper2's version.
 */
package com.torvotia.general.ad;

public final class RewardTaskRunnable implements Runnable {
    public final int kind;
    public final AdRewardListener listener;
    public final int retryTimes;

    public RewardTaskRunnable(AdRewardListener listener, int retryTimes, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.retryTimes = retryTimes;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RewardVideoAdHelper.showAdUntilTimeout(listener, retryTimes);
                return;
            default:
                RewardVideoAdHelper2.showAdUntilTimeout(listener, retryTimes);
        }
    }

}
