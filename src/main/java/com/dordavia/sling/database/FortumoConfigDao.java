/*
 * Writes and reads single payment configuration rows on the shared database handle inherited from
 * DbAccess, mapping the config id, service id, app secret and product name columns to and from the
 * config model object.
 */
package com.dordavia.sling.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.dordavia.sling.model.payment.FortumoConfig;

public class FortumoConfigDao extends DbAccess {

    public void saveFortumoConfig(FortumoConfig config) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("fortumoConfigId", config.getFortumoConfigId());
        contentValues.put("serviceId", config.getServiceId());
        contentValues.put("appSecret", config.getAppSecret());
        contentValues.put("productName", config.getProductName());

        // The row id returned by insert is discarded, so the caller cannot tell whether the row
        // was written.
        db.insert("fortumo_config", null, contentValues);
    }

    public FortumoConfig getFortumoConfig(int configId) {
        // Stays null when no row matches configId or the cursor is null, so callers must handle a
        // null result.
        FortumoConfig config = null;

        Cursor cursor = db.query(true, "fortumo_config",
                null, "fortumoConfigId=?", new String[]{String.valueOf(configId)},
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                config = readConfig(cursor);
            }
            cursor.close();
        }
        return config;
    }

    private FortumoConfig readConfig(Cursor cursor) {
        return new FortumoConfig(cursor.getInt(cursor.getColumnIndex("fortumoConfigId")),
                cursor.getString(cursor.getColumnIndex("serviceId")),
                cursor.getString(cursor.getColumnIndex("appSecret")),
                cursor.getString(cursor.getColumnIndex("productName")));
    }
}
