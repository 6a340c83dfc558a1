/*
 * Static entry points for native ads. The preload methods build a loader from a non-null builder
 * and start it without keeping a reference to it. The get and put methods read and write the
 * NativeAdCache singleton by placement id.
 */
package org.galvalor.stark.nativeads;

import java.util.ArrayList;

import org.galvalor.stark.nativeads.cache.NativeAdCache;

public class NativeAdsBox {

    /**
     * A null builder does nothing. No listener is set here, so any results reach callers only
     * through whatever the builder and the cache handle.
     */
    public static void preloadNativeAd(NativeAdLoader.Builder builder){
        if (builder != null){
            NativeAdLoader nativeAdLoader = builder.build();
            nativeAdLoader.loadAd();
        }
    }

    public static void preloadRenderNativeAd(RenderNativeAdLoader.Builder builder){
        if (builder != null){
            RenderNativeAdLoader renderNativeAdLoader = builder.build();
            renderNativeAdLoader.loadAd();
        }
    }

    public static NativeAd getNativeAd(String placementId){
        return NativeAdCache.getInstance().pollAd(placementId);
    }

    public static ArrayList<NativeAd> getNativeAds(String placementId, int num){
        return NativeAdCache.getInstance().pollAds(placementId, num);
    }

    public static void putNativeAd(String placementId, NativeAd nativeAd){
        NativeAdCache.getInstance().addAd(placementId, nativeAd);
    }

    public static void putNativeAds(String placementId, ArrayList<NativeAd> nativeAds){
        NativeAdCache.getInstance().addAds(placementId, nativeAds);
    }

}
