/*
 * Holds an analytics event assembled by the nested Builder: category, action and label, plus an
 * optional screen name and custom dimensions. Trackers read these through the getters.
 */
package com.dordavia.sling.analytics;

import java.util.ArrayList;

public class TrackingEvent {
    private final String category;
    private final String action;
    private final String label;
    private final ArrayList<CustomDimension> dimensions;
    private final String screenName;

    private TrackingEvent(Builder builder) {
        category = builder.category;
        action = builder.action;
        label = builder.label;
        // The builder's list is shared, not copied. If it already existed at build time, later
        // addDimension calls on the same builder also appear in this event.
        dimensions = builder.dimensions;
        screenName = builder.screenName;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public String getScreenName() {
        return screenName;
    }

    /**
     * Null when no dimension was added, so callers must check for null.
     */
    public ArrayList<CustomDimension> getDimensions() {
        return dimensions;
    }


    public static class Builder {
        private String category;
        private String action;
        private String label;
        private ArrayList<CustomDimension> dimensions;
        private String screenName;

        /**
         * Leaves category, action and label null until something else sets them.
         */
        public Builder() {
        }

        public Builder(String category, String action, String label) {
            this.category = category;
            this.action = action;
            this.label = label;
        }

        /**
         * Creates the list on the first call. Entries keep their insertion order, and duplicate
         * indexes are all kept.
         */
        public Builder addDimension(int index, String value) {
            if (dimensions == null) {
                dimensions = new ArrayList<CustomDimension>();
            }
            dimensions.add(new CustomDimension(index, value));
            return this;
        }

        public Builder setScreenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public TrackingEvent build() {
            return new TrackingEvent(this);
        }
    }

}
