// Stand-in for MoPub's native loader: with a renderer registered, a request is filled on the main looper after
// a short latency with a static ad built from the ad unit id and the assets asked for, else it fails. A test
// may make requests fail with failRequests(errorCode).
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.galvalor.stark.nativeads.NativeErrorCode;

public class MoPubNative {
    public static final long LATENCY_MILLIS = 100;
    private static NativeErrorCode failCode;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    /** Makes every later request fail with this code; null fills again. */
    public static void failRequests(NativeErrorCode errorCode) {
        failCode = errorCode;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void makeRequest(final RequestParameters parameters) {
        final NativeErrorCode error = renderer == null ? NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR : failCode;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (error != null) {
                    listener.onNativeFail(error);
                    return;
                }
                StaticNativeAd ad = new StaticNativeAd();
                String base = "https://ads.mopub.example/" + adUnitId;
                for (RequestParameters.NativeAdAsset asset : parameters.desiredAssets) {
                    switch (asset) {
                        case TITLE: ad.title = "MoPub ad " + adUnitId; break;
                        case TEXT: ad.text = "An ad for " + adUnitId; break;
                        case CALL_TO_ACTION_TEXT: ad.callToAction = "Install"; break;
                        case MAIN_IMAGE: ad.mainImageUrl = base + "/image.png"; break;
                        case ICON_IMAGE: ad.iconImageUrl = base + "/icon.png"; break;
                        case STAR_RATING: ad.starRating = 4.5; break;
                    }
                }
                listener.onNativeLoad(new NativeAd(ad));
            }
        }, LATENCY_MILLIS);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
