/*
 * Runs as a JobService on API 21 and up. When the system starts the job, it logs a restart
 * analytics event, starts the keep-alive services and passes the application context to
 * JobSchedulerHelper.onJobStart, all on the calling thread.
 */
package com.gardevio.module.jobscheduler;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.support.annotation.Keep;

import com.gardevio.common.AppConfig;
import com.gardevio.common.KeepAliveServices;
import com.gardevio.module.jobscheduler.daemon.JobSchedulerDaemon;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(21)
@Keep
public class PlutoJobServiceFantasy extends JobService {

    private static final String TAG = "KeepAlive.JobService";
    private static final boolean DEBUG = false;
    private static ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {

        //系统唤醒统计
        AppConfig.Analytics.log(84043637,
                AppConfig.Analytics.createSysRestartBundle(JobSchedulerDaemon.class.getName()));
        Context context = getApplicationContext();
        startKeepLiveServices(context);
        JobSchedulerHelper.onJobStart(context);
        // False tells the system the work already finished here, so no jobFinished call is needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        System.gc();
        // False asks the system not to reschedule the stopped job.
        return false;
    }

    private void startKeepLiveServices(Context context) {
        KeepAliveServices.start(context);
    }
}
