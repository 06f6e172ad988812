// Stand-in for the AppLovin MAX SDK (ad service, not reachable here): SDK settings.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public final class AppLovinSdkSettings {
    private List<String> testDeviceAdvertisingIds = new ArrayList<>();

    public void setTestDeviceAdvertisingIds(List<String> ids) {
        // Only stored; the real SDK serves test ads.
        testDeviceAdvertisingIds = new ArrayList<>(ids);
    }
}
