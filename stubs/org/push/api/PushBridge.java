// Stand-in for the push SDK (org.push.api): no push service here; it keeps its settings and reports its steps to the callback.
package org.push.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushBridge {

    /** The data file whose update makes the host reconfigure push. */
    public static final String DEFAULT_TOKEN_ALIAS = "push_token_alias";

    private static ResultCallback callback;
    private static boolean logging;
    private static volatile boolean initialized;
    private static volatile boolean enabled;

    public static void setCallback(ResultCallback resultCallback) {
        callback = resultCallback;
    }

    public static void setLogging(boolean on) {
        logging = on;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void configure(Context context, boolean enable) {
        enabled = enable;
    }

    /** A broadcast the push SDK would also read (the install referrer). */
    public static void handleIntent(Context context, Intent intent) {
        ResultCallback cb = callback;
        if (cb != null && logging && initialized) {
            Bundle extra = new Bundle();
            extra.putString("action", intent.getAction());
            cb.onResult(0, "push", extra);
        }
    }
}
