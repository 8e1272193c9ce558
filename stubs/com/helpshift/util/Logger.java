// Stands in for the support SDK's logger (the SDK is not served); it writes to the Android log.
package com.helpshift.util;

import android.util.Log;

public class Logger {
    public static void error(String tag, String message, Exception e) {
        Log.e(tag, message, e);
    }
}
