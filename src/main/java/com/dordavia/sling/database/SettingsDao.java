/*
 * Stores string settings as key and value rows in the setting table. querySetting returns the
 * settings_value for a key, or null when the key is absent, and saveSetting writes a pair with
 * replace, so saving a key again replaces its value.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

public class SettingsDao extends DbAccess {
    public String querySetting(String key) {

        String setting = null;

        // The key is bound as a parameter, and only the first matching row's value is read.
        Cursor cursor = db.query(false,
                "setting",
                new String[]{"settings_value"},
                "? = " + "settings_key",
                new String[]{key},
                null,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                setting = cursor.getString(cursor.getColumnIndex("settings_value"));
                cursor.close();
            } else {
                cursor.close();
            }
        }

        return setting;
    }

    public boolean saveSetting(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("settings_key", key);
        values.put("settings_value", value);

        // replace returns -1 only on failure.
        long result = db.replace("setting", null, values);

        return result != -1;
    }
}
