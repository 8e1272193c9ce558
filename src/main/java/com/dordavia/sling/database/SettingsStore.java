package com.dordavia.sling.database;

/**
 * Process-wide singleton over SettingsDao.
 */
public class SettingsStore {
    private static final SettingsStore instance = new SettingsStore();

    private SettingsDao settingsDao;

    private SettingsStore() {
        settingsDao = new SettingsDao();
    }

    public static SettingsStore getInstance() {
        return instance;
    }

    public String getSetting(String key) {
        return settingsDao.querySetting(key);
    }

    /**
     * This is a plain insert, not an upsert. Whether a second save of the same key fails or adds a
     * row depends on the table's constraints.
     */
    public boolean putSetting(String key, String value) {
        return settingsDao.saveSetting(key, value);
    }
}
