/*
 * Copies every bundle value into a string map with String.valueOf, so a null value becomes "null"
 * and 3 becomes "3", then tracks the event under eventName.
 */
package adsdk;

import android.os.Bundle;

import com.applovin.sdk.AppLovinSdk;
import com.torvotia.general.utils.Utils;

import java.util.HashMap;
import java.util.Map;

// Reports an event to the ad SDK (AppLovin's event service), every parameter as a string
public final class EventBroadcaster {

    public static void logEvent(String eventName, Bundle bundle) {
        Map<String, String> params = new HashMap<>();
        for (String key : bundle.keySet()) {
            params.put(key, String.valueOf(bundle.get(key)));
        }
        AppLovinSdk.getInstance(Utils.getContext()).getEventService().trackEvent(eventName, params);
    }
}
