package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.util.FileUtils;

import crash.upload.UploadDialogFragment;

import org.dorbevex.crash.upload.GameCrashUploadService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashRulesTest {

    private static final long HOUR = 3600 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final org.hera.crash.CrashConfig config = CrashTesting.appConfig(app);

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
        CrashTesting.setNetwork(app, ConnectivityManager.TYPE_WIFI);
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
        CrashTesting.setNetwork(app, ConnectivityManager.TYPE_MOBILE);
        assertTrue(serviceStarted(new UploadScheduler(app, config)));

        file("c.zip", 0);
        assertFalse(serviceStarted(new UploadScheduler(app, config)));

        CrashTesting.setNetwork(app, ConnectivityManager.TYPE_WIFI);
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
    public void reportThatCannotBeSentIsKeptAsZip() throws Exception {
        CrashReport report = new CrashReport("c", file("c.txt", 0));
        CrashReport.write(report.file(), "trace".getBytes());
        shadowOf(app).clearBroadcastIntents();
        Intent intent = new Intent(app, GameCrashUploadService.class);
        CrashHandler.fillUploadExtras(intent, FileUtils.ReportSource.NORMAL, report, config);

        Robolectric.buildService(GameCrashUploadService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertFalse(shadowOf(app).getBroadcastIntents().get(0).getBooleanExtra("result", true));
        assertFalse(report.file().exists());
        assertEquals(Collections.singletonList(CrashDirs.crashFile(app, "c.zip")), CrashLogs.listZipFiles(app));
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
