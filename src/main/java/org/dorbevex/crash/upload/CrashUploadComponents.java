/*
 * Supplies the concrete crash-upload classes for three roles: the prompt activity, the details
 * activity and the upload service. Callers get the classes through these methods without naming
 * them directly.
 */
package org.dorbevex.crash.upload;

import android.app.Activity;
import android.app.Service;

public class CrashUploadComponents {

    public static Class<? extends Activity> getUploadActivity() {
        return GameCrashUploadActivity.class;
    }

    public static Class<? extends Activity> getDetailsActivity() {
        return GameCrashDetailsActivity.class;
    }

    public static Class<? extends Service> getUploadService() {
        return GameCrashUploadService.class;
    }

}
