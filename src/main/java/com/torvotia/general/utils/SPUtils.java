/*
 * Reads and writes strings and ints in one private preferences file, looked up from the
 * application context on every call; writes go through apply, which is asynchronous.
 */
package com.torvotia.general.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static SharedPreferences sp() {
        return Utils.getContext().getSharedPreferences("general_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key reads as "", not null.
        return getString(key, "");
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }
}
