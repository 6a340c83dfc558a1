/*
 * Decides when stored crash reports are uploaded in the background and starts the upload service
 * when they should be. A check runs on a main-looper handler after a delay and needs pending
 * reports, a suitable network and an hour since the last upload. When a condition fails, a
 * connectivity receiver waits for the next network change to queue another check. The service
 * answers on the "org.hera.crashguard.check" broadcast: a failure for this process keeps waiting,
 * anything else removes both receivers.
 */
package app.crash;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.VisibleForTesting;

import app.util.FileUtils;

import org.dorbevex.crash.upload.CrashUploadComponents;
import org.hera.crash.CrashConfig;

/**
 * Schedule uploads of previously collected crash reports.
 */
class UploadScheduler {
    private final Context context;
    private final CrashConfig crashReporter;

    /**
     * Wall-clock milliseconds of the last started upload; 0 means none yet, so the first check
     * passes the one-hour gate.
     */
    @VisibleForTesting
    long lastUploadTime = 0;
    /**
     * Each receiver field is non-null only while registered, which keeps the helpers from
     * registering twice or unregistering an unregistered receiver.
     */
    private BroadcastReceiver connectivityReceiver;
    private BroadcastReceiver checkResultReceiver;

    /**
     * Repeat check upload if network is not proper (e.g. no network)
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Every message triggers a check, and because the handler uses the main looper, checks and
        // receiver bookkeeping run on the main thread.
        @Override
        public void handleMessage(Message msg) {
            checkAndUpload();
        }
    };

    UploadScheduler(Context context, CrashConfig crashReporter) {
        this.context = context;
        this.crashReporter = crashReporter;
    }

    void schedulePostCheck(long delay) {
        // With uploads disabled in preferences nothing is queued, so nothing more happens until a
        // later call.
        if (!CrashPrefs.isUploadEnabled(context))
        {
            return;
        }
        handler.sendEmptyMessageDelayed(1, delay);
    }

    /**
     * Record the time the last upload sequence was initiated.
     */
    void markUploadTime() {
        lastUploadTime = System.currentTimeMillis();
    }

    @SuppressLint("DefaultLocale")
    @VisibleForTesting
    void checkAndUpload() {
        // Pending reports: zips + bin files
        int pendingReports = CrashLogs.listZipFiles(context).size()
                + CrashLogs.listLogFiles(context).size();
        if (pendingReports == 0) {
            unregisterConnectivityReceiver();
            return;
        }

        // Registered once and kept across checks, so the service's answer to any upload it starts
        // is heard.
        if (checkResultReceiver == null) {
            checkResultReceiver = new CheckResultReceiver();
            context.registerReceiver(checkResultReceiver, new IntentFilter(
                    "org.hera.crashguard.check"));
        }
        final FileUtils.NetworkType networkType = FileUtils.networkType(context);
        // Wi-Fi always passes; cellular only while fewer than three reports are pending, e.g. 2
        // zips + 0 logs passes but 2 zips + 1 log does not. Other network types fail.
        boolean connected = (networkType == FileUtils.NetworkType.CELLAR && pendingReports < 3)
                || networkType == FileUtils.NetworkType.WIFI;

        /* Check if connectivity is OK */
        if (!connected) {
            registerConnectivityReceiver();
            return;
        }

        /* Check if latest upload check happened more than 60 minutes ago */
        final long currentTime = System.currentTimeMillis();
        // Example: an upload started 30 minutes ago gives 1,800,000 ms, below 3,600,000, so the
        // check waits for a connectivity change instead.
        final boolean canCheck = (currentTime - lastUploadTime) > 3600 * 1000;

        if (canCheck) {
            lastUploadTime = currentTime;
            unregisterConnectivityReceiver();

            startUploadService();
        } else {
            // Wait for a connectivity change to check again
            registerConnectivityReceiver();
        }
    }

    private void startUploadService() {
        final Intent uploadService = new Intent(context, CrashUploadComponents.getUploadService());
        CrashHandler.fillUploadExtras(uploadService, FileUtils.ReportSource.NORMAL, null, crashReporter);
        uploadService.putExtra("process", FileUtils.currentProcess());
        // A failure to start the service is swallowed; the check then ends with no upload and no
        // retry queued.
        try {
            context.startService(uploadService);
        } catch (Throwable ignore) {
        }
    }

    // Listen to network state change
    private void registerConnectivityReceiver() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            context.registerReceiver(connectivityReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }

            // Each matching broadcast queues a check one second later, which goes through the
            // upload-enabled test again.
            schedulePostCheck(1000);
        }
    }

    private class CheckResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean result = intent.getBooleanExtra("result", true);
            final String procName = intent.getStringExtra("process");
            final String curProc = FileUtils.currentProcess();
            // A missing result extra counts as success. A failure naming no process, or this
            // process, keeps waiting for connectivity, and the result receiver stays registered.
            if (!result && (procName == null || curProc == null || curProc.equals(procName))) {
                // must wait for receiving a successful check result per-process
                registerConnectivityReceiver();
            } else {
                context.unregisterReceiver(checkResultReceiver);
                checkResultReceiver = null;
                unregisterConnectivityReceiver();
            }
        }
    }
}
