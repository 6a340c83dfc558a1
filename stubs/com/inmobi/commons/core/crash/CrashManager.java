// Stand-in for the InMobi ad SDK's crash reporter (outside code): writes the reported exception to the log.
package com.inmobi.commons.core.crash;

import android.util.Log;

import com.inmobi.commons.core.events.CrashEvent;

public final class CrashManager {
    private static final CrashManager instance = new CrashManager();

    public static CrashManager getInstance() {
        return instance;
    }

    public void report(CrashEvent event) {
        Log.e("InMobi", "SDK error", event.exception);
    }
}
