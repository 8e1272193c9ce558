// Stands in for the support SDK's screen names (the SDK is not served).
package com.helpshift.common;

public class ScreenType {
    public enum Screen {
        CONVERSATION
    }
}
