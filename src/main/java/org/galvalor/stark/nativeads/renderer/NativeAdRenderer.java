/*
 * Contract for turning a native ad of type T into Android views: a caller inflates a view with
 * createAdView, can ask supports whether an ad fits, fills the view with renderAdView, and can
 * reach its cached child views through getStaticNativeViewHolder.
 */
package org.galvalor.stark.nativeads.renderer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import org.galvalor.stark.nativeads.BaseNativeAd;
import org.galvalor.stark.nativeads.StaticNativeViewHolder;

public interface NativeAdRenderer<T extends BaseNativeAd> {
    @NonNull
    View createAdView(@NonNull final Context context, @Nullable final ViewGroup parent);

    void renderAdView(@NonNull final View view, @NonNull T nativeAd);

    StaticNativeViewHolder getStaticNativeViewHolder(@NonNull final View view);

    boolean supports(@NonNull BaseNativeAd nativeAd);
}
