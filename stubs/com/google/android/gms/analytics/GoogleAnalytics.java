// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics-impl is not served): makes the
// trackers, which keep the hits they send in memory unless the app has opted out.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        // Hits are kept as they are sent: there is no queue to dispatch.
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }
}
