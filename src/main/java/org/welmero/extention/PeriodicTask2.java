package org.welmero.extention;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.concurrent.TimeUnit;

/**
 * Task that needs to be executed periodically.
 */
@SuppressLint("LongLogTag")
abstract class PeriodicTask2 {

    private int taskId;

    public PeriodicTask2(int taskId) {
        this.taskId = taskId;
    }

    /**
     * Returns {@code true} if this task should run.
     *
     * @param context The context in which this task runs
     * @return {@code true} if task should run.
     */
    boolean shouldRun(Context context) {
        long now = System.currentTimeMillis();
        // For example, an interval of 1800s gives 1,800,000 ms. A non-positive result is treated
        // as overflow and throws.
        long interval = getIntervalSeconds() * 1000;
        // A value of -1 means the task has never run, which always passes the elapsed-time test.
        long lastRunTime = PrefStore.getLong4(context, keyFor("pref_pre_last_run_time"), -1);
        long lastSucceedTime = PrefStore.getLong4(context, keyFor("pref_pre_last_success_time"), -1);

        if (interval <= 0) {
            throw new AssertionError("interval overflow: interval = [" + getIntervalSeconds() + "S" + " ]");
        }

        /*
         * Below criteria should be met:
         * (1) availability as specified;
         * (2) no last run, or opportune to run again (period at least 30s);
         * (3) no last success, or last success due.
         */
        return isAvailable()
                && (now <= lastRunTime
                || (now - lastRunTime) >= Math.min(interval, TimeUnit.SECONDS.toMillis(30)))
                && (now < lastSucceedTime
                || (now - lastSucceedTime) >= interval);
    }

    void recordRunTime(Context context) {
        PrefStore.setLong(context, keyFor("pref_pre_last_run_time"), System.currentTimeMillis());
    }

    void recordSuccessTime(Context context) {
        PrefStore.setLong(context, keyFor("pref_pre_last_success_time"), System.currentTimeMillis());
    }

    String keyFor(String key) {
        return buildKey(key, taskId);
    }

    /**
     * Builds a per-task key, for example "pref_pre_last_run_time_1001".
     */
    static String buildKey(String key, int taskId) {
        return key + "_" + taskId;
    }

    /**
     * Returns {@code true} if the command succeeds.
     *
     * @return {@code true} if the command succeeds.
     */
    public abstract boolean runTask();

    /**
     * Returns {@code true} if the command is available.
     *
     * @return {@code true} if the command is available.
     */
    public abstract boolean isAvailable();

    /**
     * Returns the periodic execution interval in seconds.
     *
     * @return the execution interval in seconds.
     */
    public abstract long getIntervalSeconds();
}
