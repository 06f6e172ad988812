// Stand-in for the AppLovin MAX SDK (ad service, not reachable here): the event service; records and logs each event.
package com.applovin.sdk;

import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppLovinEventService {
    /** Every tracked event: name and its parameters. */
    public static final List<Map.Entry<String, Map<String, String>>> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Nothing leaves the device, unlike the real service.
     */
    public void trackEvent(String name, Map<String, String> parameters) {
        Map<String, String> copy = parameters == null ? new HashMap<>() : new HashMap<>(parameters);
        events.add(new AbstractMap.SimpleImmutableEntry<>(name, copy));
        Log.d("AppLovinSdk", "trackEvent " + name + " " + copy);
    }
}
