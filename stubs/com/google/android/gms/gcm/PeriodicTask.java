// Stand-in for GCM Network Manager's PeriodicTask (play-services-gcm is not served).
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    private final long periodSecs;

    private PeriodicTask(Builder b) {
        super(b);
        periodSecs = b.periodSecs;
    }

    public long getPeriod() {
        return periodSecs;
    }

    public static class Builder extends Task.Builder {
        private long periodSecs;

        public Builder setService(Class<? extends GcmTaskService> service) {
            serviceName = service.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPeriod(long periodInSeconds) {
            periodSecs = periodInSeconds;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            requiredNetwork = requiredNetworkState;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder setPersisted(boolean isPersisted) {
            persisted = isPersisted;
            return this;
        }

        @Override
        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
