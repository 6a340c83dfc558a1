// Stand-in for the AppLovin SDK, under the short names the code uses: b(Context) initialises, c(Context) gives
// the one instance, N() its ad service, whose a(zone, listener) fills on the main looper after a short latency.
package com.b.e;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class o {
    public static final long LATENCY_MILLIS = 100;
    private static o instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized void b(Context context) {
        if (instance == null) instance = new o();
    }

    public static synchronized o c(Context context) {
        b(context);
        return instance;
    }

    public o N() {
        return this;
    }

    public void a(final String zoneId, final d_2 listener) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.a(new a_2(zoneId));
            }
        }, LATENCY_MILLIS);
    }
}
