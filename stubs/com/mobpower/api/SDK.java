// Stand-in for MobPower's SDK entry: init keeps the app id and key, and the data upload level is kept per app.
package com.mobpower.api;

import android.content.Context;

public class SDK {
    private static int uploadDataLevel;
    private static String appId;

    public static void init(Context context, String appId, String apiKey) {
        SDK.appId = appId;
    }

    public static boolean isInitialized() {
        return appId != null;
    }

    public static void setUploadDataLevel(Context context, int level) {
        uploadDataLevel = level;
    }

    public static int getUploadDataLevel(Context context) {
        return uploadDataLevel;
    }
}
