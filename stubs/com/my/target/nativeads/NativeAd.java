// Stand-in for myTarget's native ad: a load is filled on the main looper after a short latency with assets
// built from the slot id; a registered view's click and handleShow reach the listener. A test may make loads
// fail with failLoads(reason).
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.my.target.common.models.ImageData;

public class NativeAd {
    public static final long LATENCY_MILLIS = 100;
    private static String failReason;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int slotId;
    private NativeAdListener listener;
    private boolean loaded;
    private View registeredView;

    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    /** Makes every later load answer onNoAd with this reason; null fills again. */
    public static void failLoads(String reason) {
        failReason = reason;
    }

    public void setAutoLoadImages(boolean autoLoadImages) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final String reason = failReason;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (reason != null) {
                    listener.onNoAd(reason, NativeAd.this);
                } else {
                    loaded = true;
                    listener.onLoad(NativeAd.this);
                }
            }
        }, LATENCY_MILLIS);
    }

    public void registerView(View view) {
        unregisterView();
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(NativeAd.this);
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    public void handleShow() {
        if (loaded && listener != null) listener.onShow(this);
    }

    public void handleClick(View view) {
    }

    public ImageData getImage() {
        return loaded ? new ImageData("https://ads.mytarget.example/" + slotId + "/image.png") : null;
    }

    public ImageData getIcon() {
        return loaded ? new ImageData("https://ads.mytarget.example/" + slotId + "/icon.png") : null;
    }

    public String getCtaText() {
        return loaded ? "Install" : null;
    }

    public String getTitle() {
        return loaded ? "myTarget ad " + slotId : null;
    }

    public String getDescription() {
        return loaded ? "An ad for slot " + slotId : null;
    }

    public String getClickUrl() {
        return loaded ? "https://ads.mytarget.example/" + slotId + "/click" : null;
    }

    public interface NativeAdListener {
        void onLoad(NativeAd ad);

        void onNoAd(String reason, NativeAd ad);

        void onClick(NativeAd ad);

        void onShow(NativeAd ad);
    }
}
