package com.dordavia.sling.util;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Gson wrapper. fromJson passes Gson's JsonSyntaxException on to the caller.
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> c) {
        // A null or empty json gives null rather than an exception.
        return gson.fromJson(json, c);
    }

    public static HashMap<String, String> createJsonObject(String key, String value) {
        HashMap<String, String> object = new HashMap<>();
        object.put(key, value);
        return object;
    }

    /**
     * Pairs keys[i] with values[i]; toString() gives the JSON text.
     */
    public static JsonObject createJsonObjectFromArrays(String[] keys, String[] values) {
        JsonObject object = new JsonObject();
        // values must be at least as long as keys, or this throws; extra values are ignored and a
        // repeated key keeps its last value.
        for (int i = 0; i < keys.length; i++) {
            object.addProperty(keys[i], values[i]);
        }
        return object;
    }

    /**
     * Reads a top-level value leniently, so a map's toString() ({key=value}) is read too. A
     * missing, null or unreadable value gives the default.
     */
    public static String getJsonValue(String json, String key, String defaultValue) {
        try {
            // A top-level array or primitive, or a null json, throws here and falls to the
            // default.
            JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
            if (value != null && !value.isJsonNull()) {
                // Numbers and booleans come back as their text; a nested object throws and gives
                // the default.
                return value.getAsString();
            }
        } catch (Exception e) {

        }
        return defaultValue;
    }

    public static JSONObject fromBundle(Bundle bundle) {
        JSONObject object = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    // A null value removes the key, and a NaN or infinite double throws
                    // JSONException, so that key is skipped.
                    object.put(key, bundle.get(key));
                } catch (JSONException e) {

                }
            }
        }
        return object;
    }
}
