package com.gardevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.gardevio.common.KeepAliveServices;
import com.gardevio.gcm.PlutoGcmServiceFantasy;
import com.gardevio.module.jobscheduler.PlutoJobServiceFantasy;
import com.sylatec.LibConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The keep-alive daemons, started when the user agrees, and their wake-ups. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "keep.alive") // a sandbox of its own: the registry starts each daemon once a process
public class KeepAliveTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent gcmTask() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && PlutoGcmServiceFantasy.class.getName().equals(intent.getComponent().getClassName())) {
                assertEquals(120 * 1000L, alarm.getIntervalMs());
                return intent;
            }
        }
        return null;
    }

    private int keepAliveStarts() throws Exception {
        int starts = 0;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (KeepAliveServices.class.getName().equals(i.getComponent().getClassName())) {
                starts++;
            }
        }
        return starts;
    }

    @Test
    public void agreeingStartsTheDaemonsAndTheirRunsStartTheKeepAliveService() throws Exception {
        // without Play services only the job daemon starts; a later agreement retries the GCM one
        LibConfig.onConsentAgree();
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(39611);
        assertEquals(PlutoJobServiceFantasy.class.getName(), job.getService().getClassName());
        assertNull(gcmTask());
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        LibConfig.onConsentAgree();
        shadowOf(Looper.getMainLooper()).idle();
        Intent task = gcmTask();
        assertNotNull(task);

        Robolectric.buildService(PlutoJobServiceFantasy.class).create().get().onStartJob(null);
        Robolectric.buildService(PlutoGcmServiceFantasy.class, task).create().startCommand(0, 1);
        int starts = 0;
        for (int i = 0; i < 100 && starts < 2; i++) {
            Thread.sleep(20);
            starts += keepAliveStarts();
        }
        assertEquals(2, starts);
    }
}
