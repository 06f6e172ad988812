// Stand-in for Firebase Analytics (it cannot run under Robolectric here): records and logs what it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    /** Every logged event: name and a copy of its parameters. */
    public static final List<Map.Entry<String, Bundle>> events = Collections.synchronizedList(new ArrayList<>());
    /** The user properties set so far (a null value removes one). */
    public static final Map<String, String> userProperties = Collections.synchronizedMap(new LinkedHashMap<>());
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Any name is accepted and nothing is uploaded, whereas the real SDK checks names and
        // sends events to Firebase.
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        events.add(new AbstractMap.SimpleImmutableEntry<>(name, copy));
        Log.d("FirebaseAnalytics", "logEvent " + name + " " + copy);
    }

    public void setUserProperty(String name, String value) {
        if (value == null) userProperties.remove(name);
        else userProperties.put(name, value);
        Log.d("FirebaseAnalytics", "setUserProperty " + name + "=" + value);
    }
}
