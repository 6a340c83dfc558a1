package com.gardevio.module.jobscheduler;

import android.annotation.TargetApi;
import android.app.job.JobScheduler;
import android.content.Context;

/**
 * Schedules and cancels the keep-alive job on the platform's JobScheduler; the callback hears of runs and failures.
 */
@TargetApi(21)
public class JobSchedulerManager {
    private static JobSchedulerCallback callback;
    private static int jobId;

    public static void setCallback(JobSchedulerCallback callback) {
        JobSchedulerManager.callback = callback;
    }

    static JobSchedulerCallback getCallback() {
        return callback;
    }

    public static void schedule(Context context, JobSchedulerOptions.JobInfoBuilder builder) {
        String error;
        try {
            jobId = builder.getJobId();
            if (scheduler(context).schedule(builder.build(context)) == JobScheduler.RESULT_SUCCESS) {
                return;
            }
            error = "schedule failed";
        } catch (Exception e) {
            error = e.getMessage();
        }
        if (callback != null) {
            callback.onFailed(error);
        }
    }

    /** Cancels the job last scheduled. */
    public static void cancel(Context context) {
        scheduler(context).cancel(jobId);
    }

    private static JobScheduler scheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
