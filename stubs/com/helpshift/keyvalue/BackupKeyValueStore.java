// Stands in for the support SDK's SQLite key-value table (the SDK is not served): each value is stored
// serialized under its key in the given table.
package com.helpshift.keyvalue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

public class BackupKeyValueStore implements KeyValueStore {
    private final SQLiteOpenHelper dbHelper;
    private final String table;

    public BackupKeyValueStore(SQLiteOpenHelper dbHelper, String table) {
        this.dbHelper = dbHelper;
        this.table = table;
    }

    private SQLiteDatabase db() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (key TEXT PRIMARY KEY, value BLOB)");
        return db;
    }

    @Override
    public Object get(String key) {
        Cursor cursor = db().query(table, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0))).readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void clear() {
        db().delete(table, null, null);
    }

    @Override
    public boolean put(String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", bytes.toByteArray());
            return db().replace(table, null, values) != -1;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean putAll(Map<String, Serializable> map) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Map.Entry<String, Serializable> entry : map.entrySet()) {
                if (!put(entry.getKey(), entry.getValue())) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void remove(String key) {
        db().delete(table, "key = ?", new String[]{key});
    }
}
