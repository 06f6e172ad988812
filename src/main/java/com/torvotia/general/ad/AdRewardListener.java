/*
 * Single callback telling whether the reward succeeded.
 */
package com.torvotia.general.ad;

public interface AdRewardListener {

    void onReward(boolean success);
}
