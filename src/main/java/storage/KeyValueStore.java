/*
 * Opens a private preferences file per name through the application; writes use apply, so they
 * reach the disk asynchronously but reads see them at once.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lambda.common.utils.utilcode.util.Utils;

// String values in one SharedPreferences file per name; get answers "" for a missing key
public final class KeyValueStore {
    private final SharedPreferences prefs;

    private KeyValueStore(String name) {
        prefs = Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Makes a new wrapper on each call; wrappers with the same name share the same underlying
     * preferences.
     */
    public static KeyValueStore named(String name) {
        return new KeyValueStore(name);
    }

    public String get(String key) {
        return prefs.getString(key, "");
    }

    public String getOrDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
