// Stand-in of Google Play services' GCM periodic task (not served): the tag, service and period (seconds) a task runs by.
package com.google.android.gms.gcm;

public class PeriodicTask {
    final String tag;
    final Class<? extends GcmTaskService> service;
    final long period;

    PeriodicTask(Builder builder) {
        tag = builder.tag;
        service = builder.service;
        period = builder.period;
    }

    /** Network, persistence and charging needs are taken and not enforced by the stand-in. */
    public static class Builder {
        private String tag;
        private Class<? extends GcmTaskService> service;
        private long period;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            return this;
        }

        public Builder setPeriod(long seconds) {
            this.period = seconds;
            return this;
        }

        public Builder setRequiredNetwork(int network) {
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
