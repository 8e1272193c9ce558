/*
 * Holds one process-wide boolean switch in a static field; it reads false until setEnabled is
 * called.
 */
package com.helpshift.flags;

public class GlobalFlag {

    private static boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
