package app.analytics.core;

import static org.junit.Assert.fail;

import android.app.Application;
import android.provider.Settings;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.c.a.device.RolloutBucket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.zenlatec.analytics.util.PrefsStore;

/** Starts the analytics core as the app does, and waits for its threads. */
class AnalyticsTesting {

    /** The core the app's start began with its own params provider and config (com.sylatec); it starts once a sandbox. */
    static AnalyticsManager start(Application app) throws Exception {
        // a device in the first tenth of the rollout buckets, so the sampled reports run
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-2");
        ReflectionHelpers.setStaticField(RolloutBucket.class, "bucketCache", new HashMap<String, Integer>());
        final AnalyticsManager core = AnalyticsManager.getInstance();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return core.isInitialized();
            }
        });
        // as in a fresh process: no upload and no duration report yet (once the start's reports ran)
        Thread.sleep(500);
        core.getDispatcher().setLastReportTime(0);
        PrefsStore.edit().remove("l_u_t").remove("l_s_t").commit();
        return core;
    }

    /** Lets the clock run (1 s a step) and the threads work until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            if (condition.call()) {
                return;
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
