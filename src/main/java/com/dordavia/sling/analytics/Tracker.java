/*
 * Declares the analytics operations that AnalyticsManager forwards to each registered tracker.
 */
package com.dordavia.sling.analytics;

import android.app.Activity;

public interface Tracker {

    void trackEvent(TrackingEvent event);

    void trackScreen(Activity activity, String screenName, TrackingEvent event);

    void stopScreen(Activity activity, String screenName);

    void restartSession();

    void setUserId(String id);
}
