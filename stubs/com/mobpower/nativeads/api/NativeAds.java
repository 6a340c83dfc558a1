// Stand-in for MobPower's native loader: after SDK.init a load is filled on the main looper after a short
// latency; a registered view's click reaches the listener. A test may make loads fail with failLoads(error).
package com.mobpower.nativeads.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mobpower.api.Ad;
import com.mobpower.api.AdListener;
import com.mobpower.api.SDK;

public class NativeAds {
    public static final long LATENCY_MILLIS = 100;
    private static String failError;
    private static long nextId = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdListener listener;
    private View registeredView;

    public NativeAds(Context context, String placementId, int count) {
        this.placementId = placementId;
    }

    /** Makes every later load fail with this error; null fills again. */
    public static void failLoads(String error) {
        failError = error;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String error = !SDK.isInitialized() ? "sdk not initialized" : failError;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (error != null) {
                    listener.onAdLoadError(error);
                } else {
                    listener.onAdLoadSuccess(new Ad(placementId, nextId++));
                }
            }
        }, LATENCY_MILLIS);
    }

    public void registerView(final Ad ad, View view) {
        unRegisterView();
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClick(ad);
            }
        });
    }

    public void unRegisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    public void release() {
        unRegisterView();
        listener = null;
    }
}
