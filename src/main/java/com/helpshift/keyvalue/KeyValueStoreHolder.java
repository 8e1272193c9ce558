/*
 * Lazily creates one shared store that layers the in-memory cache over the SQLite-backed store,
 * caching only the keys listed in defaultKeys. The first getInstance call reads the context from
 * AppUtils to build the SQLite store, and later calls return the same holder.
 */
package com.helpshift.keyvalue;

import com.helpshift.util.AppUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class KeyValueStoreHolder {

    static private KeyValueStoreHolder instance;
    static private final Object lock = new Object();

    public final KeyValueStore store;

    /**
     * The constructor is package-private, so other code normally reaches the store through
     * getInstance.
     */
    KeyValueStoreHolder() {
        SqlKeyValueStore delegate = new SqlKeyValueStore(AppUtils.getContext());
        store = new CachedKeyValueStore(delegate, defaultKeys());
    }

    static public KeyValueStoreHolder getInstance() {
        if (instance == null) {
            synchronized (lock) {
                // Checked again inside the lock because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new KeyValueStoreHolder();
                }
            }
        }

        return instance;
    }

    // MARK: Helper

    // Keys whose values are kept in memory by the cached store.
    private Set<String> defaultKeys() {
        // Only these keys get in-memory copies; every other key is read from SQLite on each get.
        String[] defaultKeys = new String[]{
            "firstDeviceSyncComplete",
            "hs__campaigns_icon_image_retry_counts",
            "sdk-language",
            "disableHelpshiftBranding",
            "screenOrientation",
            "data_type_device",
            "data_type_user",
            "data_type_session",
            "data_type_switch_user",
            "data_type_analytics_event",
            "__hs_switch_current_user",
            "__hs_switch_prev_user",
        };
        return new HashSet<>(Arrays.asList(defaultKeys));
    }
}
