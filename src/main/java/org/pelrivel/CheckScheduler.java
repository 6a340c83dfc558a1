/*
 * Drives the repeated activation check using two anticheat_pref values: the next check time under
 * EASY_2_she_t and the last result code under EASY_2_ACT. runIfDue reads these to decide whether
 * to run the check, wait, or cancel the check job. runCheck sends a RegisterJob request, stores
 * the returned code, and cancels the job when the code is 0. A static timestamp keeps runCheck
 * from firing twice within seconds.
 */
package org.pelrivel;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.bridevo.prefs.PrefsValues;
import org.quaroro.client.Result;
import org.welmero.bean.ActivationBean;
import org.welmero.extention.PlanetNeptune;
import org.welmero.loader.ActivationLoader;

class CheckScheduler {
    private static final long checkIntervalMillis;
    private static long lastRunTime;

    private CheckScheduler() {
        super();
    }

    public static void scheduleCheckJob() {
        // setUpdateCurrent replaces any pending check job instead of adding a second one. The new
        // job is due in 15 minutes, is retried with linear 10-second backoff, and needs any
        // network.
        new JobRequest.Builder("anti.checkJob").setBackoffCriteria(TimeUnit.SECONDS.toMillis(10L), JobRequest.BackoffPolicy.LINEAR).setExact(TimeUnit.MINUTES.toMillis(15L)).setUpdateCurrent(true).setRequiredNetworkType(JobRequest.NetworkType.ANY).build().schedule();
    }

    static Result<ActivationBean> requestActivation(Context appContext, Map<String, Integer> dimensions) {
        RegisterJob registerJob = new RegisterJob(PlanetNeptune.getAppContext(), dimensions);
        PlanetNeptune instance2 = PlanetNeptune.getInstance();

        ActivationLoader reqHandler = new ActivationLoader(appContext, registerJob.getRequestTag());

        Result<ActivationBean> x = instance2.request(registerJob, reqHandler);
        return x;
    }

    @WorkerThread
    public static int runCheck(Context ctx) {
        int i = 0;
        synchronized (CheckScheduler.class) {
            long now = System.currentTimeMillis();
            long since = now - lastRunTime;
            // A call within 5 seconds of the last one returns 0 without a request. For example,
            // last run at 1000 ms and now 4000 ms gives since 3000, so the call returns 0. A clock
            // moved backwards gives since <= 0, and the check runs.
            if (since > 0 && since < 5000) {
                return i;
            }
            lastRunTime = now;
        }

        Map<String, Integer> dimensions = PlanetNeptune.getInstance().getConfig().getDimensions();

        int code = requestActivation(ctx, dimensions).code;
        PrefsValues.putInt(ctx, "anticheat_pref", "EASY_2_ACT", code);
        // Code 0 marks the check as done, which is why the periodic job is dropped here.
        if (code == 0) {
            JobManager.instance().cancelAllForTag("anti.checkJob");
        }
        return code;
    }

    private static boolean isCheckDone(Context ctx) {
        int code = PrefsValues.getInt(ctx, "anticheat_pref", "EASY_2_ACT", Integer.MIN_VALUE);
        // A missing value reads as Integer.MIN_VALUE, so only a stored 0 counts as done.
        return code != Integer.MIN_VALUE && code == 0;
    }

    public static void runIfDue(Context context) {
        // With no saved time, the default Long.MAX_VALUE means the check never runs from here.
        if (System.currentTimeMillis() < getNextCheckTime(context)) {
            return;
        }
        if (isCheckOverdue(context)) {
            JobManager.instance().cancelAllForTag("anti.checkJob");
            return;
        }
        runCheck(context);
    }

    public static boolean isCheckOverdue(Context context) {
        if (isCheckDone(context)) {
            return true;
        }

        // Overdue means done, or more than 8 hours from the saved time in either direction. For
        // example, 9 hours past the saved time counts as overdue, so runIfDue cancels instead of
        // checking. With no saved time, the distance to Long.MAX_VALUE is huge, so CheckJob stops
        // rescheduling.
        long res = Math.abs(System.currentTimeMillis() - getNextCheckTime(context));

        return (res > checkIntervalMillis);
    }

    private static long getNextCheckTime(Context ctx) {
        return PrefsValues.getLong(ctx, "anticheat_pref", "EASY_2_she_t", Long.MAX_VALUE);
    }

    public static void saveNextCheckTime(Context ctx, long nextCheckTime) {
        PrefsValues.putLong(ctx, "anticheat_pref", "EASY_2_she_t", nextCheckTime);
    }

    static {
        checkIntervalMillis = TimeUnit.HOURS.toMillis(8L);
    }
}
