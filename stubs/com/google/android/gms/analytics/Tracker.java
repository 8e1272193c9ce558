// Stand-in for Google Analytics' Tracker (play-services-analytics-impl is not served): each hit sent is
// kept, with the tracker's own parameters (tracking id, screen name "&cd", user id "&uid") merged in.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final Map<String, String> params = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        params.put("&tid", trackingId);
    }

    public void enableExceptionReporting(boolean enable) {
        // Uncaught exceptions are left to the platform: the stand-in sends no exception hits.
    }

    public synchronized void set(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        if (!analytics.getAppOptOut()) {
            Map<String, String> sent = new HashMap<>(params);
            sent.putAll(hit);
            hits.add(sent);
        }
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
