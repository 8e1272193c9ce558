/*
 * Wraps another KeyValueStore and keeps in-memory copies of values, but only for the fixed set of
 * keys given at construction; any other key always goes to the delegate. Writes go to the delegate
 * first, and the cache is updated only if the delegate reports success. Reads fill the cache on a
 * miss. Every public method is synchronized on the instance, so cache updates and delegate calls
 * are serialized for all callers sharing this object.
 */
package com.helpshift.keyvalue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CachedKeyValueStore implements KeyValueStore {

    private KeyValueStore delegate;
    private HashMap<String, Object> cache;
    private Set<String> cachedKeys;

    public CachedKeyValueStore(KeyValueStore delegate, Set<String> keys) {
        this.delegate = delegate;
        // The set is copied, so later changes to the caller's set do not change which keys are
        // cached.
        this.cachedKeys = new HashSet<>(keys);
        this.cache = new HashMap<>();
    }

    @Override
    synchronized public boolean put(String key, Serializable value) {
        // The entry is evicted before the delegate write, so a failed put cannot leave an older
        // cached value in place.
        cache.remove(key);
        boolean success = delegate.put(key, value);

        if (success) {
            cacheValue(key, value);
        }

        return success;
    }

    /**
     * Synchronized, like the other methods.
     */
    @Override
    synchronized public boolean putAll(Map<String, Serializable> map) {
        // A null map skips eviction here, but it is still passed to the delegate.
        evictKeys(map.keySet());
        boolean success = delegate.putAll(map);

        if (success) {
            cacheEntries(map);
        }

        return success;
    }

    @Override
    synchronized public Object get(String key) {
        Object value;
        boolean cached = cache.containsKey(key);
        if (cached) {
            value = cache.get(key);
        } else {
            value = delegate.get(key);

            // A null result is cached too for allowed keys, so a later get for an absent key
            // returns null from the cache without asking the delegate.
            cacheValue(key, value);
        }

        return value;
    }

    @Override
    synchronized public void remove(String key) {
        delegate.remove(key);
        cache.remove(key);
    }

    @Override
    synchronized public void clear() {
        delegate.clear();
        cache.clear();
    }

    // MARK: Helpers

    private void cacheValue(String key, Object value) {
        if (cachedKeys.contains(key)) {
            cache.put(key, value);
        }
    }

    private void cacheEntries(Map<String, Serializable> map) {
        if (map != null) {
            for (Map.Entry<String, Serializable> entry : map.entrySet()) {
                if (cachedKeys.contains(entry.getKey())) {
                    cache.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private void evictKeys(Set<String> keys) {
        if (keys != null) {
            for (String key : keys) {
                cache.remove(key);
            }
        }
    }
}
