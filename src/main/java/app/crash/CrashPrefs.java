package app.crash;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Upload state and last upload times, kept across the app's processes.
 */
public class CrashPrefs {

    private static final String UPLOADING_SINCE = "uploading_since";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hera_crash", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Background uploads wait while the prompt uploads; an upload older than an hour is taken as
     * ended with its process.
     */
    public static boolean isUploadEnabled(Context context) {
        long since = prefs(context).getLong(UPLOADING_SINCE, 0L);
        return since == 0L || System.currentTimeMillis() - since > 3600 * 1000;
    }

    public static void setUploading(Context context, boolean uploading) {
        if (uploading) {
            prefs(context).edit().putLong(UPLOADING_SINCE, System.currentTimeMillis()).apply();
        } else {
            prefs(context).edit().remove(UPLOADING_SINCE).apply();
        }
    }

    public static void resetUploadState(Context context) {
        setUploading(context, false);
    }

    public static void markUploadDone(Context context) {
        setUploading(context, false);
    }

    public static long getLastUpload(Context context, String key, long defaultValue) {
        return prefs(context).getLong("last_upload" + key, defaultValue);
    }

    public static void setLastUpload(Context context, String key, long time) {
        prefs(context).edit().putLong("last_upload" + key, time).apply();
    }
}
