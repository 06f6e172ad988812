// Stand-in for the AppLovin MAX SDK (ad service, not reachable here): paid impression events.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
