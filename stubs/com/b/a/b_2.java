// Stand-in for AppLovin's banner view, under the short names the code uses: a() loads, filled on the main
// looper after a short latency; b() destroys; a click on the view reaches the click listener. A test may make
// loads fail with failLoads(errorCode).
package com.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.b.e.a_2;
import com.b.e.c_2;
import com.b.e.d_2;
import com.b.e.g_2;

public class b_2 extends FrameLayout {
    public static final long LATENCY_MILLIS = 100;
    private static int failCode;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String zoneId;
    private d_2 loadListener;
    private c_2 displayListener;
    private com.b.e.b_2 clickListener;
    private a_2 ad;

    public b_2(g_2 size, String zoneId, Context context) {
        super(context);
        this.zoneId = zoneId;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad != null && clickListener != null) clickListener.a(ad);
            }
        });
    }

    /** Makes every later load fail with this error code; 0 fills again. */
    public static void failLoads(int errorCode) {
        failCode = errorCode;
    }

    public void setAdLoadListener(d_2 listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(c_2 listener) {
        displayListener = listener;
    }

    public void setAdClickListener(com.b.e.b_2 listener) {
        clickListener = listener;
    }

    public void a() {
        final int error = failCode;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadListener == null) return;
                if (error != 0) {
                    loadListener.a(error);
                } else {
                    ad = new a_2(zoneId);
                    loadListener.a(ad);
                }
            }
        }, LATENCY_MILLIS);
    }

    public void b() {
        handler.removeCallbacksAndMessages(null);
        loadListener = null;
        displayListener = null;
        clickListener = null;
    }
}
