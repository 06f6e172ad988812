/*
 * Spreads a JSON object's fields into an Android Bundle as strings; when the text does not parse
 * as an object, it stores the raw text under one given key instead.
 */
package com.torvotia.general.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class JsonUtils {
    /** Each field of a JSON object goes into bundle as a string; other text goes in under name. */
    public static void jsonInBundle(String json, Bundle bundle, String name) {
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values that are not strings are stored as their text.
                bundle.putString(key, object.getString(key));
            }
        } catch (JSONException e) {
            bundle.putString(name, json);
        }
    }
}
