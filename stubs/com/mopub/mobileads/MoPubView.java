// Stand-in for MoPub's banner view: a load is filled on the main looper after a short latency; a click on the
// view reaches the listener. A test may make loads fail with failLoads(errorCode).
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    public static final long LATENCY_MILLIS = 100;
    private static MoPubErrorCode failCode;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onBannerClicked(MoPubView.this);
            }
        });
    }

    /** Makes every later load fail with this code; null fills again. */
    public static void failLoads(MoPubErrorCode errorCode) {
        failCode = errorCode;
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final MoPubErrorCode error = failCode;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (error != null) {
                    listener.onBannerFailed(MoPubView.this, error);
                } else {
                    listener.onBannerLoaded(MoPubView.this);
                }
            }
        }, LATENCY_MILLIS);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
