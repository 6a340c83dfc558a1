/*
 * Couples a loaded native ad with the renderer that builds and fills its view. createAdView asks
 * the renderer for a view, renderAdView fills a view from the wrapped base ad, and prepare hands
 * the renderer's view holder for a view to the base ad.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import org.galvalor.stark.nativeads.renderer.NativeAdRenderer;

public class RenderNativeAd extends NativeAd {
    protected NativeAdRenderer mNativeAdRenderer;

    public RenderNativeAd(@NonNull final Context context,
                          @NonNull final String stageCode,
                          @NonNull final BaseNativeAd baseNativeAd,
                          @NonNull final NativeAdRenderer renderer) {
        super(context, stageCode, baseNativeAd);
        mNativeAdRenderer = renderer;
    }

    @NonNull
    public NativeAdRenderer getNativeAdRenderer() {
        return mNativeAdRenderer;
    }

    public View createAdView(final ViewGroup parent) {
        return mNativeAdRenderer.createAdView(mContext, parent);
    }

    public void renderAdView(final View view) {
        mNativeAdRenderer.renderAdView(view, mBaseNativeAd);
    }

    public void prepare(@NonNull final View view) {
        // Once mIsDestroyed is set, prepare does nothing.
        if (mIsDestroyed) {
            return;
        }
        mBaseNativeAd.prepare(mNativeAdRenderer.getStaticNativeViewHolder(view));
    }
}
