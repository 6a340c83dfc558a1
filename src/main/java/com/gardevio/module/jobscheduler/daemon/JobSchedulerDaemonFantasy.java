/*
 * Connects JobScheduler to the daemon framework. Start reads optional settings from a DaemonParam,
 * installs a ModuleCallback and schedules the job, and stop cancels it. Both paths post their work
 * to the main looper and return at once, so a true result means only that the request was queued.
 * ModuleCallback forwards run and failure events to an optional caller callback and logs each
 * failure under the module name.
 */
package com.gardevio.module.jobscheduler.daemon;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.gardevio.common.AlexListener;
import com.gardevio.common.AppConfig;
import com.gardevio.common.DaemonParam;
import com.gardevio.module.jobscheduler.JobSchedulerCallback;
import com.gardevio.module.jobscheduler.JobSchedulerManager;
import com.gardevio.module.jobscheduler.JobSchedulerOptions;

@Keep
public class JobSchedulerDaemonFantasy extends JobSchedulerDaemon {

    private static final String TAG = "JobSchedulerModule";

    public static final String MODULE_NAME = "com.gardevio.module.jobscheduler.daemon.JobSchedulerDaemonFantasy";
    private static final String CALL_BACK = "call_back";

    @Override
    public boolean startGardevioDaemon(final Context context, final AlexListener listener, @Nullable final DaemonParam param) {
        // There is no JobScheduler below API 21, so the daemon declines to start and nothing is
        // posted.
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JobSchedulerOptions.JobInfoBuilder jobInfoBuilder = new JobSchedulerOptions.JobInfoBuilder();
                if (param != null) {
                    long periodic = param.getLong("periodic");
                    // Only positive values override the builder; a zero or negative periodic or
                    // custom_id keeps the builder's default.
                    if (periodic > 0) {
                        jobInfoBuilder.setPeriodic(periodic);
                    }
                    int customId = param.getInt("custom_id");
                    if (customId > 0) {
                        jobInfoBuilder.setCustomId(customId);
                    }
                    Object callback = param.getObject(CALL_BACK);
                    // An empty or null model_name makes this constructor throw
                    // IllegalArgumentException inside the posted Runnable, on the main thread,
                    // after startGardevioDaemon has already returned true.
                    ModuleCallback moduleCallback = new ModuleCallback(param.getString("model_name"), listener);
                    // A call_back object of any other type is ignored, leaving a ModuleCallback
                    // that only logs failures.
                    if (callback instanceof JobSchedulerCallback) {
                        moduleCallback.setCallback((JobSchedulerCallback) callback);
                    }
                    JobSchedulerManager.setCallback(moduleCallback);
                }
                // With a null param the job is scheduled from the default builder settings, and
                // JobSchedulerManager.setCallback is not called.
                JobSchedulerManager.schedule(context, jobInfoBuilder);
            }
        });
        return true;
    }

    @Override
    public boolean stopGardevioDaemon(final Context context, AlexListener listener, DaemonParam param) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JobSchedulerManager.cancel(context);
            }
        });
        return true;
    }

    private static class ModuleCallback implements JobSchedulerCallback {

        private JobSchedulerCallback callback;
        private String moduleName;
        private AlexListener listener;

        public ModuleCallback(String moduleName, AlexListener listener) {
            if (TextUtils.isEmpty(moduleName)) {
                throw new IllegalArgumentException("moduleName is null/empty");
            }
            this.moduleName = moduleName;
            this.listener = listener;
        }

        public void setCallback(JobSchedulerCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onJobRun() {
            if (callback != null) {
                callback.onJobRun();
            }
        }

        @Override
        public void onFailed(String errorMsg) {
            if (callback != null) {
                callback.onFailed(errorMsg);
            }
            // Logged whether or not a delegate callback is set.
            AppConfig.Analytics.log(84043637, AppConfig.Analytics.createStartFailBundle(moduleName, errorMsg));
        }
    }
}
