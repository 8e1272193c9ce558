// Stands in for the support SDK's URL pattern (the SDK is not served): Android's web URL pattern.
package com.helpshift.util;

import android.util.Patterns;

import java.util.regex.Pattern;

public class UrlPatterns {
    public static Pattern getUrlPattern() {
        return Patterns.WEB_URL;
    }
}
