// Stands in for the support SDK's auto-retry kinds (the SDK is not served).
package com.helpshift.common;

public class AutoRetry {
    public enum Type {
        SYNC_USER
    }
}
