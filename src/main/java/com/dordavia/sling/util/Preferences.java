/*
 * Typed getters and setters over the shared SettingsStore, which keeps every value as a string.
 * Numbers and booleans are written with String.valueOf and parsed back on read. Each getter
 * returns the caller's default when the key is absent, and the int and long getters also do so
 * when the text does not parse.
 */
package com.dordavia.sling.util;

import com.dordavia.sling.database.SettingsStore;

public class Preferences {

    private final static Preferences instance = new Preferences();
    private final SettingsStore store;

    private Preferences() {
        store = SettingsStore.getInstance();
    }

    public static Preferences getInstance() {
        return instance;
    }

    public int getInt(String key, int defaultVal) {
        try {
            // A missing key (null) or non-numeric text makes parseInt throw. The exception is
            // swallowed and defaultVal is returned, so "12a" gives defaultVal.
            return Integer.parseInt(store.getSetting(key));
        } catch (Exception e) {

        }

        return defaultVal;
    }

    public void putInt(String key, int value) {
        store.putSetting(key, String.valueOf(value));
    }

    public long getLong(String key, long defaultVal) {
        try {
            return Long.parseLong(store.getSetting(key));
        } catch (Exception e) {

        }

        return defaultVal;
    }

    public void putLong(String key, long value) {
        store.putSetting(key, String.valueOf(value));
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        try {
            String value = store.getSetting(key);
            if (value != null) {
                // Any non-null text other than "true" (in any case) reads as false, so the default
                // applies only to a missing key.
                return Boolean.parseBoolean(value);
            }
        } catch (Exception e) {

        }

        return defaultVal;
    }

    public void putBoolean(String key, boolean value) {
        store.putSetting(key, String.valueOf(value));
    }

    public String getString(String key, String defaultVal) {
        String value = store.getSetting(key);
        return value != null ? value : defaultVal;
    }

    public void putString(String key, String value) {
        // A null value reaches the store as the text "null".
        store.putSetting(key, String.valueOf(value));
    }
}
