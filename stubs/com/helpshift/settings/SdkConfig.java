// Stands in for the support SDK's settings (the SDK is not served): boolean options by name, unset ones
// false.
package com.helpshift.settings;

import java.util.HashMap;
import java.util.Map;

public class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();

    public final Config config = new Config();

    public static SdkConfig getInstance() {
        return instance;
    }

    public static class Config {
        private final Map<String, Boolean> values = new HashMap<>();

        public synchronized boolean getBoolean(String key) {
            return Boolean.TRUE.equals(values.get(key));
        }

        public synchronized void setBoolean(String key, boolean value) {
            values.put(key, value);
        }

        public boolean isRetryForced() {
            return getBoolean("forceRetry");
        }
    }
}
