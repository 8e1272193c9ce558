/*
 * Holds one shared instance that hands setting reads and writes to a single SettingsDao with no
 * caching, so every getSetting reads the database.
 */
package com.dordavia.sling.database;

public class SettingsStore {
    private static final SettingsStore instance = new SettingsStore();

    private SettingsDao settingsDao;

    private SettingsStore() {
        settingsDao = new SettingsDao();
    }

    public static SettingsStore getInstance() {
        return instance;
    }

    /**
     * Null when the key has never been saved.
     */
    public String getSetting(String key) {
        return settingsDao.querySetting(key);
    }

    /**
     * A second save of the same key replaces the stored value.
     */
    public boolean putSetting(String key, String value) {
        return settingsDao.saveSetting(key, value);
    }
}
