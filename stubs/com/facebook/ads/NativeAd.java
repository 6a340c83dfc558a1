// Stand-in for the Facebook Audience Network native ad: a load is filled on the main looper after a short
// latency with assets built from the placement id; registering views logs the impression and makes their
// clicks reach the listener. A test may make loads fail with failLoads(errorCode).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    public static final long LATENCY_MILLIS = 100;
    private static int failCode = -1;
    private static int nextId = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final String id = String.valueOf(nextId++);
    private AdListener listener;
    private View.OnTouchListener touchListener;
    private boolean loaded;
    private boolean impressionLogged;
    private final List<View> registered = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Makes every later load fail with this AdError code; a negative code fills again. */
    public static void failLoads(int errorCode) {
        failCode = errorCode;
    }

    static int failCode() {
        return failCode;
    }

    void markLoaded() {
        loaded = true;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final int error = failCode;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (error >= 0) {
                    listener.onError(NativeAd.this, new AdError(error));
                } else {
                    loaded = true;
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        }, LATENCY_MILLIS);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void destroy() {
        unregisterView();
        loaded = false;
        listener = null;
    }

    public String getId() {
        return id;
    }

    public String getAdTitle() {
        return loaded ? "Facebook ad " + placementId : null;
    }

    public String getAdBody() {
        return loaded ? "An ad for " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "Friends play it" : null;
    }

    public Rating getAdStarRating() {
        return loaded ? new Rating(4.5, 5) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image("https://ads.facebook.example/" + placementId + "/" + id + "/cover.png") : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image("https://ads.facebook.example/" + placementId + "/" + id + "/icon.png") : null;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        for (View v : clickableViews) {
            registered.add(v);
            v.setOnTouchListener(touchListener);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (listener != null) listener.onAdClicked(NativeAd.this);
                }
            });
        }
        if (!impressionLogged && listener != null) {
            impressionLogged = true;
            listener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        for (View v : registered) {
            v.setOnClickListener(null);
            v.setOnTouchListener(null);
        }
        registered.clear();
    }

    public static class Rating {
        private final double value;
        private final double scale;

        public Rating(double value, double scale) {
            this.value = value;
            this.scale = scale;
        }

        public double getValue() {
            return value;
        }

        public double getScale() {
            return scale;
        }
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
