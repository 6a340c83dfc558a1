package com.gardevio.module.jobscheduler;

/**
 * Told when the keep-alive job runs, or when it could not be scheduled.
 */
public interface JobSchedulerCallback {
    void onJobRun();

    void onFailed(String errorMsg);
}
