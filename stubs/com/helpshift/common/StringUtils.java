// Stands in for the support SDK's string helper (the SDK is not served).
package com.helpshift.common;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
