package com.gardevio.module.jobscheduler;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

public class JobSchedulerOptions {

    /**
     * The keep-alive job: PlutoJobServiceFantasy, periodic (default 120 s, the GCM task's default), on any network.
     */
    @TargetApi(21)
    public static class JobInfoBuilder {
        private long periodic = 120 * 1000L;
        private int customId = 39611;

        public JobInfoBuilder setPeriodic(long periodicMillis) {
            this.periodic = periodicMillis;
            return this;
        }

        public JobInfoBuilder setCustomId(int customId) {
            this.customId = customId;
            return this;
        }

        int getJobId() {
            return customId;
        }

        JobInfo build(Context context) {
            return new JobInfo.Builder(customId, new ComponentName(context, PlutoJobServiceFantasy.class))
                    .setPeriodic(periodic)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
        }
    }
}
