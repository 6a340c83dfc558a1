package org.talmetec.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cn.shuzilm.core.Main;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShuzilmTrackerTest {

    @Test
    public void callsBeforeStartAreDroppedThenReachTheSdk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(-1, ShuzilmTracker.setData("k", "v"));
        assertNull(ShuzilmTracker.onEvent(context, "e0", null, null, null));

        ShuzilmTracker.start2(context, "app-1", "store-1");
        for (int i = 0; i < 100 && Main.sessions().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("YOUR_PUBLIC_KEY", Main.key());
        assertEquals("store-1/null", Main.sessions().get(0));

        assertEquals(0, ShuzilmTracker.setData("level", "7"));
        Map event = ShuzilmTracker.onEvent(context, "login", "label", "ext", null);
        assertEquals("login", event.get("event"));
        assertEquals("store-1", event.get("store"));
        assertEquals("app-1", event.get("id"));
        assertEquals("7", event.get("level"));
        assertEquals(1, Main.events().size());
    }
}
