/*
 * Builds the app's Play Store listing link from the package name, and reports a fixed version
 * code.
 */
package com.dordavia.sling.util;

import com.dordavia.sling.UtterApp;

public class AppLinks {
    /**
     * The trailing ampersand lets callers append further query parameters directly.
     */
    public static final String playStoreUrl = "https://play.google.com/store/apps/details?id=" +
            UtterApp.appContext.getPackageName() + "&";

    public static int getVersionCode() {
        return 10;
    }
}
