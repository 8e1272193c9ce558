/*
 * Defines a string-keyed store of serializable values; put and putAll report success as a boolean.
 */
package com.helpshift.keyvalue;

import java.io.Serializable;
import java.util.Map;

public interface KeyValueStore {
    Object get(String key);

    void clear();

    boolean put(String key, Serializable value);

    boolean putAll(Map<String, Serializable> map);

    void remove(String key);
}
