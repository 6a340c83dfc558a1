package org.pelrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;

import org.bridevo.prefs.PrefsValues;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The check's rules; the register URL has no server here, so every request fails with -1. */
@RunWith(RobolectricTestRunner.class)
public class AntiCheckRulesTest {

    private static final long HOUR = 3600 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void registerUrl() {
        PrefsValues.putString(app, "anticheat_pref", "key_register_url", "http://r.appvendor.example/v1/r/reg");
    }

    private int code() {
        return PrefsValues.getInt(app, "anticheat_pref", "EASY_2_ACT", Integer.MIN_VALUE);
    }

    private int checkJobs() {
        return JobManager.instance().getAllJobRequestsForTag("anti.checkJob").size();
    }

    @Test
    @Config(instrumentedPackages = "anti.rules1") // a sandbox (process) a test: Neptune keeps the first app's context
    public void checkJobRunsWhenDueIsThrottledAndReschedulesUntilEightHoursOff() {
        long now = System.currentTimeMillis();
        // not due yet: nothing is asked, and the job comes again
        CheckScheduler.saveNextCheckTime(app, now + HOUR);
        assertEquals(Job.Result.SUCCESS, new CheckJob().onRunJob(null));
        assertEquals(Integer.MIN_VALUE, code());
        assertEquals(1, checkJobs());

        // due: the failed request's code is kept, the job comes again, and a run within 5 s asks nothing
        CheckScheduler.saveNextCheckTime(app, now - HOUR);
        new CheckJob().onRunJob(null);
        assertEquals(-1, code());
        assertEquals(1, checkJobs());
        PrefsValues.putInt(app, "anticheat_pref", "EASY_2_ACT", 5);
        assertEquals(0, CheckScheduler.runCheck(app));
        assertEquals(5, code());

        // more than 8 hours off: the check ends and the job is cancelled
        CheckScheduler.saveNextCheckTime(app, now - 9 * HOUR);
        new CheckJob().onRunJob(null);
        assertEquals(0, checkJobs());
    }

    @Test
    @Config(instrumentedPackages = "anti.rules2")
    public void secondaryJobNeedsTheDeviceIdOnItsFirstRunAndRetriesOnFailure() {
        assertEquals(Job.Result.FAILURE, new SecondaryJob().onRunJob(null));
        assertEquals(Integer.MIN_VALUE, code());
        // later runs skip the device id check; -1 is retried, 0 and -4 end the job
        assertEquals(Job.Result.FAILURE, new SecondaryJob().onRunJob(null));
        assertEquals(-1, code());
        assertTrue(SecondaryJob.isSuccessCode(-4));
    }
}
