// Stand-in of Google Play services' GCM network manager (not served): schedules a periodic task through the platform's AlarmManager.
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/** Runs each periodic task by starting its GcmTaskService with the task's tag, every period. */
public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 2;

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    /** A task of the same tag and service is replaced. */
    public void schedule(PeriodicTask task) {
        long period = task.period * 1000L;
        alarms().setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + period, period,
                operation(task.tag, task.service));
    }

    public void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        alarms().cancel(operation(tag, service));
    }

    private PendingIntent operation(String tag, Class<? extends GcmTaskService> service) {
        Intent intent = new Intent(GcmTaskService.ACTION_TASK_READY).setClass(context, service)
                .putExtra(GcmTaskService.EXTRA_TAG, tag);
        return PendingIntent.getService(context, tag.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private AlarmManager alarms() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
