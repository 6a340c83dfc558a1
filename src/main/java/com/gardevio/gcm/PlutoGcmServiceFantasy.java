/*
 * Schedules and cancels a repeating Google Play services GCM task that targets this same service,
 * and restarts the app's keep-alive services each time that task runs. GuardJobScheduler builds
 * and submits the task under a tag made from a job id. stopPeriodic cancels the task by the same
 * tag, and onRunTask checks incoming tags against it. The static PROCESS_GUARD_JOB_ID is the state
 * these three share, so the id last passed to scheduleTask decides what gets cancelled and which
 * runs report success.
 */
package com.gardevio.gcm;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.TaskParams;
import com.gardevio.common.AppConfig;
import com.gardevio.common.KeepAliveServices;
import com.gardevio.gcm.daemon.GcmDaemonFantasy;

/**
 * GCM持久后台服务
 */
@Keep
public class PlutoGcmServiceFantasy extends GcmTaskService {

    // 单位：秒
    public static final long DEFAULT_GUARD_INTERVAL = 120;

    /**
     * Public and non-final so callers can change the period; it is read only when a schedule is
     * made, so a task that is already scheduled keeps its old period.
     */
    public static long GUARD_INTERVAL = DEFAULT_GUARD_INTERVAL;

    private static final String TAG = "PlutoGcmServiceFantasy";
    private static final boolean DEBUG = false;

    /**
     * scheduleTask overwrites this with each id it schedules; the task tag is this number as a
     * decimal string, so 39611 becomes "39611".
     */
    public static int PROCESS_GUARD_JOB_ID = 39611;

    public static class GuardJobScheduler {

        GcmNetworkManager networkManager;

        int jobId = PROCESS_GUARD_JOB_ID;
        boolean persistAcrossBoot;

        public GuardJobScheduler(Context context) {
            networkManager = GcmNetworkManager.getInstance(context);
            // GCM keeps a persisted task across reboot only when the app holds the boot-completed
            // permission, so persistence is requested only if that permission is granted.
            persistAcrossBoot = ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED;
        }

        public GuardJobScheduler setJobId(int jobId) {
            this.jobId = jobId;
            return this;
        }

        @WorkerThread
        public boolean schedule(Context context, long periodS) {
            return scheduleTask(context, jobId, periodS);
        }

        // 执行调度任务
        private boolean scheduleTask(Context context, int jobId, long period) {
            // The id is stored globally before scheduling, so stopPeriodic and onRunTask use it
            // even if the schedule call below fails.
            PROCESS_GUARD_JOB_ID = jobId;
            // Update-current replaces any task that has the same tag instead of adding a second
            // one, so scheduling again with a new period just changes the period.
            PeriodicTask task = new PeriodicTask.Builder()
                    .setTag(String.valueOf(jobId))
                    .setService(PlutoGcmServiceFantasy.class)
                    .setUpdateCurrent(true)
                    .setPeriod(period)
                    .setRequiredNetwork(2)
                    .setPersisted(persistAcrossBoot)
                    .setRequiresCharging(false)
                    .build();

            // Any exception from GCM becomes a false result instead of reaching the caller.
            try {
                networkManager.schedule(task);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * 取消定时任务
     *
     * @param context 上下文信息
     * @return 是否成功
     */
    @WorkerThread
    public static boolean stopPeriodic(Context context) {
        try {
            String tag = String.valueOf(PROCESS_GUARD_JOB_ID);
            GcmNetworkManager networkManager = GcmNetworkManager.getInstance(context);
            networkManager.cancelTask(tag, PlutoGcmServiceFantasy.class);
            return true;
        } catch (Exception e) {
            // A cancellation failure is logged to analytics and turned into a false result.
            AppConfig.Analytics.log(84043637,
                    AppConfig.Analytics.createCrashBundle(GcmDaemonFantasy.class.getName()));
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Exceptions that the base class throws while handling the start intent are caught
            // here and not rethrown.
            return super.onStartCommand(intent, flags, startId);
        } catch (Exception e) {
            return GcmNetworkManager.RESULT_FAILURE;
        }
    }

    @Override
    public int onRunTask(TaskParams params) {
        String tag = params.getTag();
        AppConfig.Analytics.log(84043637,
                AppConfig.Analytics.createSysRestartBundle(GcmDaemonFantasy.class.getName()));
        // Keep-alive services start on every run before the tag is checked, so a run under an
        // unknown tag still restarts them.
        startKeepLiveServices(getApplicationContext());

        try {
            int jobId = Integer.parseInt(tag);
            // A tag from an earlier id fails: for example "39611" after the id was changed to 500.
            // A tag that is not a number is caught below and also fails.
            if (jobId == PROCESS_GUARD_JOB_ID) {
                return GcmNetworkManager.RESULT_SUCCESS;
            }
        } catch (Exception e) {
            return GcmNetworkManager.RESULT_FAILURE;
        }
        return GcmNetworkManager.RESULT_FAILURE;
    }

    private void startKeepLiveServices(Context context) {
        KeepAliveServices.start(context);
    }
}
