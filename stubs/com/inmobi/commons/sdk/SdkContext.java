// Stand-in for the InMobi ad SDK's context holder (outside code): the application context once the SDK starts.
package com.inmobi.commons.sdk;

import android.content.Context;

public final class SdkContext {
    private static Context context;

    /** Called when the SDK starts (the public InMobiSdk.init). */
    public static void setContext(Context context) {
        SdkContext.context = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isInitialized() {
        return context != null;
    }
}
