package com.common.framework.logging;

import android.util.Log;

/**
 * The app's one logger: every class logs through it to logcat, with the priority constants of {@link Log}.
 */
public final class Logger {

    private static final String DEFAULT_TAG = "Sling";

    private Logger() {
    }

    public static void log(int priority, String tag, String msg) {
        // A null tag falls back to DEFAULT_TAG and a null message is logged as the text "null", so
        // callers may pass either.
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, msg == null ? "null" : msg);
    }

    public static void log(int priority, String msg) {
        log(priority, DEFAULT_TAG, msg);
    }

    public static void logWithTag(int priority, String tag, String msg) {
        log(priority, tag, msg);
    }

    /**
     * The tag is logged as its own message.
     */
    public static void logTag(int priority, String tag) {
        log(priority, tag, tag);
    }
}
