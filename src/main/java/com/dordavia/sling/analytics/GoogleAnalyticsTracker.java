/*
 * Implements Tracker on top of Google Analytics. Construction fetches the shared GoogleAnalytics
 * instance, applies the opt-out from isAnalyticsEnabled, creates a tracker from the ga_tracking_id
 * string and sets the dispatch period. Every method wraps its work in a catch-all that only logs.
 * If initialisation fails, tracker stays null and each later call logs the resulting exception
 * instead of throwing.
 */
package com.dordavia.sling.analytics;

import android.app.Activity;
import android.util.Log;

import com.common.framework.logging.Logger;
import com.dordavia.sling.UtterApp;
import com.dordavia.sling.util.Preferences;
import com.dordavia.utter.mm.R;

public class GoogleAnalyticsTracker implements Tracker {

    private com.google.android.gms.analytics.Tracker tracker;
    private com.google.android.gms.analytics.GoogleAnalytics googleAnalytics;

    private final String trackerName = "GOOGLE_ANALYTICS";

    public GoogleAnalyticsTracker() {
        initialize();
    }

    private void initialize() {
        try {

            googleAnalytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(UtterApp.appContext);
            // The setting is read only at construction. A later change to the preference is not
            // applied by this class.
            googleAnalytics.setAppOptOut(!isAnalyticsEnabled());
            tracker = googleAnalytics.newTracker(UtterApp.appContext.getString(R.string.ga_tracking_id));
            tracker.enableExceptionReporting(true);
            setDispatchPeriod(UtterApp.appContext.getResources().getInteger(R.integer.analytics_dispatch_period));

            Logger.log(Log.DEBUG, trackerName, "Analytics is initialized");
        } catch (Exception e) {
            Logger.log(Log.DEBUG, trackerName, "Analytics is not able to initialized: " + e);
        }
    }

    @Override
    public void trackEvent(TrackingEvent event) {
        try {
            com.google.android.gms.analytics.HitBuilders.EventBuilder hitBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory(event.getCategory())
                    .setAction(event.getAction())
                    .setLabel(event.getLabel());
            // Dimensions are optional. An event built without addDimension has a null list.
            if (event.getDimensions() != null) {
                for (CustomDimension dimension : event.getDimensions()) {
                    hitBuilder.setCustomDimension(dimension.getIndex(), dimension.getValue());
                }
            }

            tracker.send(hitBuilder.build());

        } catch (Exception e) {
            Logger.log(Log.DEBUG, trackerName, "Error while sending analytics event: " + e);
        }
    }

    @Override
    public void trackScreen(Activity activity, String screenName, TrackingEvent event) {
        try {
            // Uses the event's screen name, not the screenName argument. The name stays set on the
            // tracker for later hits until stopScreen clears it.
            tracker.setScreenName(event.getScreenName());
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Logger.log(Log.DEBUG, trackerName, "Error while sending screen view " + event.getScreenName() + " :" + e);
        }
    }

    @Override
    public void stopScreen(Activity activity, String screenName) {
        try {
            // Only clears the screen name; no hit is sent.
            tracker.setScreenName((String) null);


        } catch (Exception e) {
            Logger.log(Log.DEBUG, trackerName, "Error while sending stop screen view: " + e);
        }
    }

    @Override
    public void restartSession() {
        try {
            // Sends a screen-view hit flagged to start a new session, carrying whatever screen
            // name is currently set.
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().setNewSession().build());
        } catch (Exception e) {
            Logger.log(Log.DEBUG, trackerName, "Error while restarting Session: " + e);
        }

    }

    @Override
    public void setUserId(String id) {
        try {
            // &uid is the Google Analytics user-id parameter, attached to later hits from this
            // tracker.
            tracker.set("&uid", id);
        } catch (Exception e) {
            Logger.log(Log.DEBUG, trackerName, "Error while setting userId " + id + ": " + e);
        }
    }

    /**
     * Both the analytics_enabled resource and the IS_ANLYTICS_SETTING_ENABLED preference, which
     * defaults to true, must be true. If either is false, the app is opted out.
     */
    public boolean isAnalyticsEnabled() {
        boolean enabledInResources = UtterApp.appContext.getResources().getBoolean(R.bool.analytics_enabled);
        boolean enabledInSettings = Preferences.getInstance().getBoolean
                ("IS_ANLYTICS_SETTING_ENABLED", true);
        return (enabledInResources && enabledInSettings);
    }

    /**
     * The period is in seconds and comes from the analytics_dispatch_period resource at
     * construction. Failures are only logged.
     */
    public void setDispatchPeriod(int period) {
        try {
            googleAnalytics.setLocalDispatchPeriod(period);
        } catch (Exception e) {
            Logger.log(Log.DEBUG, trackerName, "Error while setting Dispatch Period: " + e);
        }
    }

}
