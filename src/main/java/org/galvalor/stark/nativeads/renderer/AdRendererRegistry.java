package org.galvalor.stark.nativeads.renderer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.galvalor.stark.nativeads.BaseNativeAd;

/**
 * The renderers a caller registered, asked in order for the first that supports an ad.
 */
public class AdRendererRegistry {

    private final List<NativeAdRenderer> mRenderers = new ArrayList<NativeAdRenderer>();

    public void registerAdRenderer(@NonNull NativeAdRenderer renderer) {
        mRenderers.add(renderer);
    }

    @Nullable
    public NativeAdRenderer getRendererForAd(@NonNull BaseNativeAd nativeAd) {
        for (NativeAdRenderer renderer : mRenderers) {
            if (renderer.supports(nativeAd)) {
                return renderer;
            }
        }
        return null;
    }
}
