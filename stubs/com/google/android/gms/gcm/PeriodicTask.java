// Stand-in for GCM Network Manager's PeriodicTask (play-services-gcm is not served).
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    private PeriodicTask(Builder b) {
        super(b);
    }

    public static class Builder extends Task.Builder {
        public Builder setService(Class<? extends GcmTaskService> service) {
            serviceName = service.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * This setter and the next three drop their argument, unlike GCM, whose builder keeps each
         * for the scheduled task.
         */
        public Builder setPeriod(long periodInSeconds) {
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public Builder setPersisted(boolean isPersisted) {
            return this;
        }

        @Override
        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
