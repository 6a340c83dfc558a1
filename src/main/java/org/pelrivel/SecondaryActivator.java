/*
 * Starts the secondary activation. It sends the device and user ids through the shared
 * ShumengDelegate, saves the next check time as now plus the delay, and schedules one secondary
 * job at that delay. The delay is in seconds; for example, 600 saves now plus 600000 ms and
 * schedules the job 600000 ms out.
 */
package org.pelrivel;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

import org.bridevo.prefs.DeviceIds;

class SecondaryActivator {
    private static final long jobIntervalMillis = TimeUnit.SECONDS.toMillis(10L);

    public SecondaryActivator() {
        super();
    }

    public void activateSecondary(Context context, long nextCheckDelay) {
        sendDeviceInfo(context);

        // save for check latter
        CheckScheduler.saveNextCheckTime(context, (System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(nextCheckDelay)));

        // setUpdateCurrent replaces an earlier pending secondary job instead of adding one;
        // failures are retried with linear 10-second backoff.
        new JobRequest.Builder("anti.SecondaryJob").setBackoffCriteria(SecondaryActivator.jobIntervalMillis, JobRequest.BackoffPolicy.LINEAR).setExact((nextCheckDelay * 1000L)).setUpdateCurrent(true).setRequiredNetworkType(JobRequest.NetworkType.ANY).build().schedule();
    }

    private void sendDeviceInfo(Context context) {
        ShumengDelegate shumeng = PelriVel.getShumeng();
        if (shumeng != null) {
            String deviceId = DeviceIds.getDeviceId(context);
            String uid = DeviceIds.getUserId(context);
            // Any error from the delegate is swallowed here, so activateSecondary still saves the
            // time and schedules the job.
            try {
                if (!TextUtils.isEmpty(uid)) {
                    shumeng.setData("id", uid);
                } else {
                    shumeng.setData("id", "NONE");
                }
                shumeng.go(context, deviceId, null);
            } catch (Throwable th) {
            }
        }
    }
}
