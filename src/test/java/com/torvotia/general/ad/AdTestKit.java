/*
 * Reads and resets what the analytics and ad SDK recorders hold, and replaces one ad type's online
 * settings in the Config singleton. fb and names copy out of the shared event lists while holding
 * the list's lock, so the copy isn't taken during an append from another thread. adConfig reaches
 * the private adConfigs map through reflection and edits the live map, so canShowAd sees the
 * change at once.
 */
package com.torvotia.general.ad;

import android.os.Bundle;

import com.applovin.sdk.AppLovinEventService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.torvotia.general.bean.AdConfig;
import com.torvotia.general.utils.Config;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** What the analytics and ad-SDK stand-ins recorded, and the online ad settings as a test wants them. */
final class AdTestKit {
    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Bundles in recorded order; an empty list if the event never fired.
     */
    static List<Bundle> fb(String name) {
        List<Bundle> out = new ArrayList<>();
        synchronized (FirebaseAnalytics.events) {
            for (Map.Entry<String, Bundle> e : FirebaseAnalytics.events) if (e.getKey().equals(name)) out.add(e.getValue());
        }
        return out;
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list.
     */
    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    static List<String> names(List<? extends Map.Entry<String, ?>> events) {
        List<String> out = new ArrayList<>();
        synchronized (events) {
            for (Map.Entry<String, ?> e : events) out.add(e.getKey());
        }
        return out;
    }

    static void clearEvents() {
        FirebaseAnalytics.events.clear();
        AppLovinEventService.events.clear();
    }

    /** Puts (json) or removes (type only) one ad type's online settings. */
    @SuppressWarnings("unchecked")
    static void adConfig(String type, String json) throws Exception {
        Field f = Config.class.getDeclaredField("adConfigs");
        f.setAccessible(true);
        Map<String, AdConfig> configs = (Map<String, AdConfig>) f.get(Config.getInstance());
        // The json is spliced in after the type field, so "swi:0" becomes {type:'off',swi:0};
        // Gson's lenient parsing accepts the unquoted names and single quotes.
        if (json == null) configs.remove(type);
        else configs.put(type, new Gson().fromJson("{type:'" + type + "'," + json + "}", AdConfig.class));
    }
}
