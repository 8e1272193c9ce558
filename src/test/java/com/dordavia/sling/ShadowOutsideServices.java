package com.dordavia.sling;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Libraries that report to their makers' servers, which cannot be reached from here. */
public class ShadowOutsideServices {

    /** The Facebook SDK starts with the app (its init provider); its app-settings fetch is left unanswered. */
    @Implements(className = "com.facebook.internal.FetchedAppSettingsManager")
    public static class FacebookSettings {

        @Implementation
        protected static void loadAppSettingsAsync() {
        }
    }

    /**
     * Razorpay reports its own errors (e.g. the world-readable preferences Android refuses, which it then
     * opens privately) to its analytics, which cannot start on the JVM: the report goes nowhere.
     */
    @Implements(className = "com.razorpay.AnalyticsUtil")
    public static class RazorpayAnalytics {

        @Implementation
        protected static void reportError(Exception e, String severity, String message) {
        }
    }
}
