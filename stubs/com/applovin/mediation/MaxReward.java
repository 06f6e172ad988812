// Stand-in for the AppLovin MAX SDK (ad service, not reachable here): the reward of a rewarded ad.
package com.applovin.mediation;

/**
 * Has no getters here, unlike the real MaxReward with getLabel and getAmount.
 */
public class MaxReward {
    private final String label;
    private final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "MaxReward{" + amount + " " + label + "}";
    }
}
