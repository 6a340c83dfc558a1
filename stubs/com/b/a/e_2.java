// Stand-in for AppLovin's rewarded (incentivized) interstitial, under the short names the code uses: a(listener)
// preloads through the SDK's ad service, a() tells it is loaded, a(context, ...) plays displayed, playback began
// and ended fully, validation and hidden; b() releases it.
package com.b.a;

import android.content.Context;

import com.b.e.a_2;
import com.b.e.b_2;
import com.b.e.c_2;
import com.b.e.d_2;
import com.b.e.j_2;
import com.b.e.o;

import java.util.HashMap;

public class e_2 {
    private final String zoneId;
    private final o sdk;
    private a_2 loaded;

    private e_2(String zoneId, o sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static e_2 a(String zoneId, o sdk) {
        return new e_2(zoneId, sdk);
    }

    public static e_2 a(Context context) {
        return new e_2(null, o.c(context));
    }

    public void a(final d_2 listener) {
        sdk.N().a(zoneId, new d_2() {
            @Override
            public void a(a_2 ad) {
                loaded = ad;
                listener.a(ad);
            }

            @Override
            public void a(int errorCode) {
                listener.a(errorCode);
            }
        });
    }

    public boolean a() {
        return loaded != null;
    }

    public void a(Context context, com.b.e.e_2 rewardListener, j_2 videoListener, c_2 displayListener, b_2 clickListener) {
        a_2 ad = loaded;
        if (ad == null) return;
        loaded = null;
        displayListener.b(ad);
        videoListener.c(ad);
        videoListener.a(ad, 100d, true);
        rewardListener.a(ad, new HashMap<String, String>());
        displayListener.a_(ad);
    }

    public void b() {
        loaded = null;
    }
}
