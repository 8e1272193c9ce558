// Stand-in for Crashlytics (com.crashlytics.android is not served): records the user identifier and the
// keys the app sets, as a crash report would carry them.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final Map<String, String> keys = new HashMap<>();
    private static String userIdentifier;

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static synchronized Map<String, String> getKeys() {
        return new HashMap<>(keys);
    }

    public static synchronized String getUserIdentifier() {
        return userIdentifier;
    }
}
