// Stand-in for the Facebook Audience Network interstitial: a load is filled on the main looper after a short
// latency; show plays displayed, impression then dismissed. A test may make loads fail with failLoads(errorCode).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    public static final long LATENCY_MILLIS = 100;
    private static int failCode = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    /** Makes every later load fail with this AdError code; a negative code fills again. */
    public static void failLoads(int errorCode) {
        failCode = errorCode;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final int error = failCode;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (error >= 0) {
                    listener.onError(InterstitialAd.this, new AdError(error));
                } else {
                    loaded = true;
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        }, LATENCY_MILLIS);
    }

    public void show() {
        if (!loaded || listener == null) return;
        loaded = false;
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        listener.onInterstitialDismissed(this);
    }

    public void destroy() {
        loaded = false;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
