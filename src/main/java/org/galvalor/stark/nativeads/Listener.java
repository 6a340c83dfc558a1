package org.galvalor.stark.nativeads;

import java.util.ArrayList;

/**
 * The callbacks a caller gets from the loaders: one ad, several ads, or one ad with its renderer.
 */
public final class Listener {

    private Listener() {
    }

    public interface NativeAdListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public interface NativeAdsListener {
        void onNativeLoad(ArrayList<NativeAd> nativeAds);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public interface RenderNativeAdListener {
        void onNativeLoad(RenderNativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
