/*
 * Loads a bundled JSON settings file into a lazily built singleton, indexes its ad_config array by
 * ad type, and answers key lookups with defaults for missing keys. It also holds a mutable map of
 * runtime counters, seeded with the time the instance was built.
 */
package com.torvotia.general.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvotia.general.bean.AdConfig;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's online parameters, read from the settings file shipped in the assets.
 */
public class Config {
    public static final String FILE = "general_config.json";
    private static Config instance;
    private JsonObject values = new JsonObject();
    private final Map<String, AdConfig> adConfigs = new HashMap<>();
    private final Map<String, Object> currentAdConfigs = new HashMap<>();

    private Config() {
        // A failure while reading, parsing or mapping is only logged; whatever was filled before
        // it stays, so a bad file yields empty lookups rather than a crash.
        try (Reader reader = new InputStreamReader(Utils.getContext().getAssets().open(FILE), "UTF-8")) {
            values = JsonParser.parseReader(reader).getAsJsonObject();
            for (AdConfig c : new Gson().fromJson(values.get("ad_config"), AdConfig[].class)) {
                // A later entry with the same type replaces an earlier one.
                adConfigs.put(c.getType(), c);
            }
        } catch (Exception e) {
            LogUtils.e("Config read error=" + e);
        }
        // Set after the try so it exists even when the file failed to load.
        currentAdConfigs.put("launchMillis", System.currentTimeMillis());
    }

    public static synchronized Config getInstance() {
        if (instance == null) instance = new Config();
        return instance;
    }

    /** A value as text, "" when absent. */
    public String fetch(String key) {
        JsonElement e = values.get(key);
        return e == null ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public int getIntFetch(String key, int def) {
        JsonElement e = values.get(key);
        return e == null ? def : e.getAsInt();
    }

    public AdConfig getAdConfig(String type) {
        return adConfigs.get(type);
    }

    /** Counters kept while the app runs: Integer ...ImpCapacity/...Interval, Long ...ShowMillis and launchMillis. */
    public Map<String, Object> getCurrentAdConfigs() {
        return currentAdConfigs;
    }
}
