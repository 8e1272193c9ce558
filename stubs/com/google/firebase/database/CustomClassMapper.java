// Part of the Firebase stand-ins (firebase-database/firestore are not served): turns the app's model objects
// into plain values (Map, List, Long, Double, String, Boolean) and back, through Gson, skipping @Exclude fields.
package com.google.firebase.database;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CustomClassMapper {
    /**
     * Gson reads every field, private ones too, unlike Firebase, which maps public getters,
     * setters and fields.
     */
    private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Only fields are checked, so an @Exclude on a getter does nothing here; Firebase
            // honours it there.
            return f.getAnnotation(Exclude.class) != null
                    || f.getAnnotation(com.google.firebase.firestore.Exclude.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    private CustomClassMapper() {
    }

    /**
     * A model object, map, list or primitive as stored values: lists become maps keyed "0", "1"...,
     * whole numbers Long; null and empty maps become null.
     */
    public static Object convertToPlainJavaTypes(Object o) {
        return o == null ? null : plain(gson.toJsonTree(o));
    }

    /** A copy of a stored value as the app reads it: maps keyed 0..n-1 come back as lists. */
    public static Object convertToJava(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<?, ?> map = (Map<?, ?>) value;
        List<Object> list = new ArrayList<>();
        while (map.containsKey(String.valueOf(list.size()))) {
            list.add(convertToJava(map.get(String.valueOf(list.size()))));
        }
        if (list.size() == map.size()) {
            return list;
        }
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            copy.put((String) entry.getKey(), convertToJava(entry.getValue()));
        }
        return copy;
    }

    public static <T> T convertToCustomClass(Object value, Class<T> clazz) {
        return value == null ? null : gson.fromJson(gson.toJsonTree(convertToJava(value)), clazz);
    }

    private static Object plain(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) e).entrySet()) {
                Object v = plain(entry.getValue());
                if (v != null) {
                    map.put(entry.getKey(), v);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (e.isJsonArray()) {
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                Object v = plain(e.getAsJsonArray().get(i));
                if (v != null) {
                    map.put(String.valueOf(i), v);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (e.isJsonNull()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isString()) {
            return p.getAsString();
        }
        double d = p.getAsDouble();
        return d == Math.rint(d) && Math.abs(d) < 9.0E15 ? (Object) p.getAsLong() : (Object) d;
    }
}
