/*
 * Pairs a custom dimension index with its value, which GoogleAnalyticsTracker sets on each event
 * hit.
 */
package com.dordavia.sling.analytics;

public class CustomDimension {
    private int index;
    private String value;

    public CustomDimension(int index, String value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }
}
