package com.sylatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.uma.ApplicationContextHolder;

@RunWith(RobolectricTestRunner.class)
public class CloudFileTest {

    @Test
    public void cloudFileIsTheNewerCopyElseTheAssetElseEmpty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextHolder.setContext(app);
        assertTrue(Utils.getCloudFileContent("game_ads.prop").startsWith("enable=1"));
        assertEquals("", Utils.getCloudFileContent("absent.prop"));

        File update = new File(app.getFilesDir(), "game_ads.prop");
        try (FileOutputStream out = new FileOutputStream(update)) {
            out.write("enable=0\n".getBytes("UTF-8"));
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(update.getPath() + ".ts"))) {
            out.writeInt(1600000000); // newer than the asset's 1532658097
        }
        assertEquals("enable=0\n", Utils.getCloudFileContent("game_ads.prop"));
    }
}
