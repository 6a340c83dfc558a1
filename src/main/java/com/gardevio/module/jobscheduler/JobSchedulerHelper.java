package com.gardevio.module.jobscheduler;

import android.content.Context;

/**
 * Hands a run of the keep-alive job on to the daemon's callback.
 */
class JobSchedulerHelper {

    static void onJobStart(Context context) {
        JobSchedulerCallback callback = JobSchedulerManager.getCallback();
        if (callback != null) {
            callback.onJobRun();
        }
    }
}
