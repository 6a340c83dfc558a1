// Stand-in for InMobi's banner view: after InMobiSdk.init a load is filled on the main looper after a short
// latency, else refused with REQUEST_INVALID; a click on the view is an interaction that leaves the app. A test
// may make loads fail with failLoads(statusCode).
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

public class InMobiBanner extends FrameLayout {
    public static final long LATENCY_MILLIS = 100;
    private static InMobiAdRequestStatus.StatusCode failCode;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdInteraction(InMobiBanner.this, new HashMap<Object, Object>());
                    listener.onUserLeftApplication(InMobiBanner.this);
                }
            }
        });
    }

    /** Makes every later load fail with this status; null fills again. */
    public static void failLoads(InMobiAdRequestStatus.StatusCode statusCode) {
        failCode = statusCode;
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void setBannerSize(int widthPx, int heightPx) {
    }

    public void load() {
        final InMobiAdRequestStatus.StatusCode error = !InMobiSdk.isInitialized()
                ? InMobiAdRequestStatus.StatusCode.REQUEST_INVALID : failCode;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (error != null) {
                    listener.onAdLoadFailed(InMobiBanner.this, new InMobiAdRequestStatus(error));
                } else {
                    listener.onAdLoadSucceeded(InMobiBanner.this);
                }
            }
        }, LATENCY_MILLIS);
    }

    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner ad);

        void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner ad);

        void onAdDismissed(InMobiBanner ad);

        void onAdInteraction(InMobiBanner ad, Map<Object, Object> params);

        void onUserLeftApplication(InMobiBanner ad);

        void onAdRewardActionCompleted(InMobiBanner ad, Map<Object, Object> rewards);
    }
}
