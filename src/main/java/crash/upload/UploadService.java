/*
 * Runs report uploads on a worker thread and broadcasts each outcome on
 * "org.hera.crashguard.check" with result, reason and process extras. An upload without a cached
 * crash entry is refused while the uploading flag is set or when the last recorded upload is under
 * an hour old. The process is killed whenever the service is destroyed.
 */
package crash.upload;

import android.app.IntentService;
import android.content.Intent;

import app.crash.CrashPrefs;

public class UploadService extends IntentService {

    private static boolean uploading;

    public UploadService() {
        super("hera.uploadService");
    }

    private UploadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            broadcastResult(false, "null intent");
            return;
        }


        UploadBean bean = (UploadBean) intent.getSerializableExtra("upload_bean");
        if(bean == null)
        {
            broadcastResult(false, "no bean");
            return;
        }
        long current = System.currentTimeMillis();

        if (bean.cacheEntry == null) {
            if (uploading) {
                broadcastResult(false, "too often");
                return;
            }

            long last = CrashPrefs.getLastUpload(this, "", 0L);
            // Only this time-based refusal echoes the caller's process name, which the scheduler
            // compares with its own.
            if((current - last) < 60*60*1000)
            {
                broadcastResult(false, "too often", intent.getStringExtra("process"));
                return;
            }
        }

        uploading = true;

        // The time is stored before uploading, so a failed upload still blocks the next background
        // one for an hour.
        CrashPrefs.setLastUpload(this, "", current);

        boolean uploadSuccess = new ReportUploader(getApplicationContext(), bean).uploadAll();
        broadcastResult(uploadSuccess, "network");
    }

    private void broadcastResult(boolean uploadSuccess, String reason) {
        broadcastResult(uploadSuccess, reason, null);
    }

    private void broadcastResult(boolean uploadSuccess, String reason, String procName) {
        final Intent resultIntent = new Intent("org.hera.crashguard.check");
        resultIntent.putExtra("result", uploadSuccess);
        resultIntent.putExtra("reason", reason);
        resultIntent.putExtra("process", procName);
        sendBroadcast(resultIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
