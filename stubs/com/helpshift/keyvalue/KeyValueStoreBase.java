// Stands in for the support SDK's key-value store base (the SDK is not served): hands every call to its
// storage; when the database fails, the subclass rebuilds it and the call is made once more.
package com.helpshift.keyvalue;

import android.database.SQLException;

import java.io.Serializable;
import java.util.Map;

public abstract class KeyValueStoreBase implements KeyValueStore {
    protected KeyValueStore storage;

    protected abstract void resetDatabase();

    @Override
    public synchronized Object get(String key) {
        try {
            return storage.get(key);
        } catch (SQLException e) {
            resetDatabase();
            return storage.get(key);
        }
    }

    @Override
    public synchronized void clear() {
        try {
            storage.clear();
        } catch (SQLException e) {
            resetDatabase();
            storage.clear();
        }
    }

    @Override
    public synchronized boolean put(String key, Serializable value) {
        try {
            return storage.put(key, value);
        } catch (SQLException e) {
            resetDatabase();
            return storage.put(key, value);
        }
    }

    @Override
    public synchronized boolean putAll(Map<String, Serializable> map) {
        try {
            return storage.putAll(map);
        } catch (SQLException e) {
            resetDatabase();
            return storage.putAll(map);
        }
    }

    @Override
    public synchronized void remove(String key) {
        try {
            storage.remove(key);
        } catch (SQLException e) {
            resetDatabase();
            storage.remove(key);
        }
    }
}
