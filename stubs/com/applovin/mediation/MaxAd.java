// Stand-in for the AppLovin MAX SDK (ad service, not reachable here): one filled ad.
package com.applovin.mediation;

import java.util.concurrent.atomic.AtomicInteger;

public class MaxAd {
    private static final AtomicInteger serial = new AtomicInteger();
    private final String adUnitId;
    private final String format;
    private final String creativeId = "stub-creative-" + serial.incrementAndGet();

    public MaxAd(String adUnitId, String format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getNetworkName() {
        return "stub";
    }

    public String getPlacement() {
        return "";
    }

    /**
     * Fixed here, while the real SDK reports each impression's own revenue.
     */
    public double getRevenue() {
        return 0.002;
    }

    public String getWaterfall() {
        return "[stub]";
    }

    @Override
    public String toString() {
        return "MaxAd{" + format + ", unit=" + adUnitId + ", creative=" + creativeId + ", network=stub, revenue=0.002}";
    }
}
