// Stand-in for InMobi's native ad: after InMobiSdk.init a load is filled on the main looper after a short
// latency with assets built from the placement id, else refused with REQUEST_INVALID; a click report reaches
// the listener. A test may make loads fail with failLoads(statusCode).
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inmobi.sdk.InMobiSdk;

public class InMobiNative {
    public static final long LATENCY_MILLIS = 100;
    private static InMobiAdRequestStatus.StatusCode failCode;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long placementId;
    private final NativeAdListener listener;
    private boolean loaded;

    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /** Makes every later load fail with this status; null fills again. */
    public static void failLoads(InMobiAdRequestStatus.StatusCode statusCode) {
        failCode = statusCode;
    }

    public void setDownloaderEnabled(boolean enabled) {
    }

    public void load(Context context) {
        final InMobiAdRequestStatus.StatusCode error = !InMobiSdk.isInitialized()
                ? InMobiAdRequestStatus.StatusCode.REQUEST_INVALID : failCode;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus(error));
                } else {
                    loaded = true;
                    listener.onAdLoadSucceeded(InMobiNative.this);
                }
            }
        }, LATENCY_MILLIS);
    }

    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        if (!loaded) return null;
        if (!(convertView instanceof FrameLayout)) {
            convertView = new FrameLayout(context);
        }
        if (loaded) listener.onAdImpressed(this);
        return convertView;
    }

    public void reportAdClickAndOpenLandingPage() {
        if (loaded) {
            listener.onAdClicked(this);
            listener.onUserWillLeaveApplication(this);
        }
    }

    public String getAdTitle() {
        return loaded ? "InMobi ad " + placementId : null;
    }

    public String getAdDescription() {
        return loaded ? "An ad for " + placementId : null;
    }

    public String getAdCtaText() {
        return loaded ? "Install" : null;
    }

    public String getAdIconUrl() {
        return loaded ? "https://ads.inmobi.example/" + placementId + "/icon.png" : null;
    }

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdFullScreenDismissed(InMobiNative ad);

        void onAdFullScreenWillDisplay(InMobiNative ad);

        void onAdFullScreenDisplayed(InMobiNative ad);

        void onUserWillLeaveApplication(InMobiNative ad);

        void onAdImpressed(InMobiNative ad);

        void onAdClicked(InMobiNative ad);

        void onMediaPlaybackComplete(InMobiNative ad);

        void onAdStatusChanged(InMobiNative ad);

        void onUserSkippedMedia(InMobiNative ad);
    }
}
