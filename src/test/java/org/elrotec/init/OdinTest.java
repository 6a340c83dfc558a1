package org.elrotec.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import odin.core.OdinProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OdinTest {

    /** A config whose remote values are out of every range. */
    public static class RemoteConfig extends DefaultConfig {
        public long lookup(String key, long defaultValue) { return 500; }
        public int lookup(String key, int defaultValue) { return 0; }
        public String lookup(String key, String defaultValue) { return defaultValue; }
        public String getInstallId() { return null; }
        public String getDeviceId() { return null; }
        public String getUserUrl() { return null; }
        public String getDsUrl() { return null; }
        public String getDdUrl() { return null; }
    }

    @Test
    public void initStartsServiceWithConfigAndTunablesClampRemoteValues() {
        Application app = RuntimeEnvironment.getApplication();
        // Before init there is no config: the fallbacks hold.
        assertNull(OdinProcessor.getInstance());
        assertEquals(168 * 3600, OdinConfig.sessionTimeout.getSeconds());
        assertEquals(2, OdinConfig.retryPolicy.getValue());

        OdinLauncher.install(app);
        OdinLauncher.init(app, RemoteConfig.class);
        OdinLauncher.init(app, DefaultConfig.class);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OdinService.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(OdinProcessor.getInstance().getConfig() instanceof RemoteConfig);
        assertEquals(Service.START_STICKY,
                Robolectric.buildService(OdinService.class, started).create().get().onStartCommand(started, 0, 1));
        // 500 hours is lowered to the 336-hour maximum, 0 tries raised to the minimum of 1.
        assertEquals(336 * 3600, OdinConfig.sessionTimeout.getSeconds());
        assertEquals(1, OdinConfig.retryPolicy.getValue());
    }
}
