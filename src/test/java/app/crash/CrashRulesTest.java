package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import crash.upload.UploadDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashRulesTest {

    private static final long HOUR = 3600 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final TestCrashConfig config = new TestCrashConfig(app);

    private File file(String name, long age) throws IOException {
        CrashDirs.ensureDirs(app);
        File file = CrashDirs.crashFile(app, name);
        file.createNewFile();
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    private boolean serviceStarted(UploadScheduler scheduler) {
        scheduler.checkAndUpload();
        return shadowOf(app).getNextStartedService() != null;
    }

    @Test
    public void backgroundUploadWaitsAnHourBetweenChecks() throws IOException {
        file("a.zip", 0);
        TestCrashConfig.setNetwork(app, ConnectivityManager.TYPE_WIFI);
        UploadScheduler scheduler = new UploadScheduler(app, config);

        assertTrue(serviceStarted(scheduler));
        assertFalse(serviceStarted(scheduler));
        scheduler.lastUploadTime -= HOUR + 1000;
        assertTrue(serviceStarted(scheduler));
    }

    @Test
    public void cellularTakesFewerThanThreeReportsWifiTakesAny() throws IOException {
        file("a.zip", 0);
        file("logs/b.log", 0);
        TestCrashConfig.setNetwork(app, ConnectivityManager.TYPE_MOBILE);
        assertTrue(serviceStarted(new UploadScheduler(app, config)));

        file("c.zip", 0);
        assertFalse(serviceStarted(new UploadScheduler(app, config)));

        TestCrashConfig.setNetwork(app, ConnectivityManager.TYPE_WIFI);
        assertTrue(serviceStarted(new UploadScheduler(app, config)));
    }

    @Test
    public void pruningDropsOldFilesAndKeepsTheNewestTen() throws IOException {
        for (int i = 0; i < 12; i++) {
            file(i + ".zip", i * 1000L);
            file("logs/" + i + ".log", i * 1000L);
        }
        file("old.zip", 8 * 24 * HOUR);
        File newOld = file("logs/old.log", 8 * 24 * HOUR);

        CrashLogs.pruneZips(app);
        CrashLogs.pruneLogs(app);

        List<File> zips = CrashLogs.listZipFiles(app);
        assertEquals(10, zips.size());
        assertFalse(zips.contains(CrashDirs.crashFile(app, "10.zip")));
        assertTrue(zips.contains(CrashDirs.crashFile(app, "0.zip")));
        assertEquals(10, CrashLogs.listLogFiles(app).size());
        assertFalse(newOld.exists());
    }

    @Test
    public void cancelRemovesTheReportAndLeftoversButKeepsZips() throws Exception {
        File zip = file("a.zip", 0);
        File leftover = file("b.txt", 0);
        CrashReport report = new CrashReport("c", file("c.txt", 0));
        CrashPrefs.setUploading(app, true);
        assertFalse(CrashPrefs.isUploadEnabled(app));

        UploadDialogFragment.killAfterCleanup(app, report);
        for (int i = 0; i < 40 && (report.file().exists() || !CrashPrefs.isUploadEnabled(app)); i++) {
            Thread.sleep(50);
        }
        assertFalse(report.file().exists());
        assertFalse(leftover.exists());
        assertTrue(zip.exists());
        assertTrue(CrashPrefs.isUploadEnabled(app));
    }
}
