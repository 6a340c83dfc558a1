/*
 * Inflates the layout named by a ViewBinder and fills it with a StaticNativeAd's title, text,
 * call-to-action, images and choice badge. createAdView only inflates the layout. renderAdView and
 * getStaticNativeViewHolder both look the view up in a weak map and build a StaticNativeViewHolder
 * from the binder on first sight, so later renders of a recycled view reuse the same holder.
 * update writes the ad's content into the holder's views, and renderAdView then makes the holder's
 * main view visible.
 */
package org.galvalor.stark.nativeads.renderer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

import org.galvalor.stark.common.Preconditions;
import android.support.annotation.VisibleForTesting;
import org.galvalor.stark.nativeads.BaseNativeAd;
import org.galvalor.stark.nativeads.CustomEventType;
import org.galvalor.stark.nativeads.NativeImageHelper;
import org.galvalor.stark.nativeads.StaticNativeAd;
import org.galvalor.stark.nativeads.StaticNativeViewHolder;
import org.galvalor.stark.nativeads.ViewBinder;

public class StaticNativeAdRenderer implements NativeAdRenderer<StaticNativeAd> {
    @NonNull
    protected final ViewBinder mViewBinder;
    /**
     * Holds one holder per inflated view; the weak keys let an entry go once the view is no longer
     * referenced elsewhere, and recycled views skip finding their children again.
     */
    @NonNull
    @VisibleForTesting
    final WeakHashMap<View, StaticNativeViewHolder> mViewHolderMap;

    public StaticNativeAdRenderer(final ViewBinder viewBinder) {
        mViewBinder = viewBinder;

        mViewHolderMap = new WeakHashMap<View, StaticNativeViewHolder>();
    }

    @NonNull
    @Override
    public View createAdView(@NonNull final Context context, @Nullable final ViewGroup parent) {
        // With no binder there is no layout id to inflate, so null is returned.
        if (mViewBinder == null) {
            return null;
        }

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing false for attachToRoot makes the parent supply only layout params; the caller
        // adds the returned view itself.
        final View view = layoutInflater.inflate(mViewBinder.layoutId, parent, false);

        return view;
    }

    @Override
    public void renderAdView(@NonNull final View view, @NonNull final StaticNativeAd staticNativeAd) {
        if (mViewBinder == null) {
            return;
        }

        // The first render of a view builds its holder from the binder and stores it, so later
        // renders of the same view skip the lookup.
        StaticNativeViewHolder staticNativeViewHolder = mViewHolderMap.get(view);

        if (staticNativeViewHolder == null) {
            staticNativeViewHolder = StaticNativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, staticNativeViewHolder);
        }

        update(staticNativeViewHolder, staticNativeAd);

        // The main view is made visible only after update has bound the content, so it never shows
        // half-filled.
        setViewVisibility(staticNativeViewHolder, View.VISIBLE);
    }

    @Override
    public StaticNativeViewHolder getStaticNativeViewHolder(@NonNull final View view) {
        StaticNativeViewHolder staticNativeViewHolder = mViewHolderMap.get(view);
        // Uses the same lazy lookup as renderAdView, so a holder fetched here is the one a later
        // render reuses.
        if (staticNativeViewHolder == null) {
            staticNativeViewHolder = StaticNativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, staticNativeViewHolder);
        }

        return staticNativeViewHolder;
    }

    @Override
    public boolean supports(@NonNull final BaseNativeAd nativeAd) {
        // A null ad throws instead of returning false; only StaticNativeAd instances and their
        // subclasses are supported.
        Preconditions.checkNotNull(nativeAd);
        return nativeAd instanceof StaticNativeAd;
    }

    /**
     * Writes title, text and call-to-action first, then the choice badge, then the main image and
     * the icon.
     */
    protected void update(@NonNull final StaticNativeViewHolder staticNativeViewHolder, @NonNull final StaticNativeAd staticNativeAd) {

        NativeRendererHelper.addTextView(staticNativeViewHolder.titleView, staticNativeAd.getTitle());

        NativeRendererHelper.addTextView(staticNativeViewHolder.textView, staticNativeAd.getText());

        NativeRendererHelper.addTextView(staticNativeViewHolder.callToActionView,
                staticNativeAd.getCallToAction());
        // For UNION_OFFER ads whose call-to-action is null or empty, the holder's
        // defaultCallToAction overwrites the text just set, so the button does not stay blank.
        if (staticNativeAd.getCustomEventType() == CustomEventType.UNION_OFFER &&
                TextUtils.isEmpty(staticNativeAd.getCallToAction())) {
            NativeRendererHelper.addTextView(staticNativeViewHolder.callToActionView,
                    staticNativeViewHolder.defaultCallToAction);
        }
        // The choice badge is shown only for ADMOB_NATIVE, FACEBOOK_NATIVE and MOPUB_NATIVE; for
        // any other type a visible badge becomes INVISIBLE, which keeps its layout space.
        if (staticNativeViewHolder.adChoiceViewGroup != null) {
            if (staticNativeAd.getCustomEventType() == CustomEventType.ADMOB_NATIVE || staticNativeAd.getCustomEventType() == CustomEventType
                    .FACEBOOK_NATIVE || staticNativeAd.getCustomEventType() == CustomEventType.MOPUB_NATIVE) {
                staticNativeViewHolder.adChoiceViewGroup.setVisibility(View.VISIBLE);
            } else if (staticNativeViewHolder.adChoiceViewGroup.getVisibility() == View.VISIBLE) {
                staticNativeViewHolder.adChoiceViewGroup.setVisibility(View.INVISIBLE);
            }
        }
        // Clearing the drawable first keeps a recycled view from showing the previous ad's image
        // while the new one loads.
        if (staticNativeViewHolder.mainImageView != null) {
            staticNativeViewHolder.mainImageView.setImageDrawable(null);
        }


        NativeImageHelper.loadImageView(staticNativeAd.getMainImage(),
                staticNativeViewHolder.mainImageView);

        // The icon is loaded only when the ad has an icon with a non-empty URL; otherwise the icon
        // view is set to GONE so it takes no space.
        if (staticNativeAd.getIconImage() != null && !TextUtils.isEmpty(staticNativeAd.getIconImage().getUrl())) {
            if (staticNativeViewHolder.iconImageView != null) {
                staticNativeViewHolder.iconImageView.setVisibility(View.VISIBLE);
                staticNativeViewHolder.iconImageView.setImageDrawable(null);
                NativeImageHelper.loadImageView(staticNativeAd.getIconImage(),
                        staticNativeViewHolder.iconImageView);
            }
        } else {
            if (staticNativeViewHolder.iconImageView != null) {
                staticNativeViewHolder.iconImageView.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Applies the given visibility to the holder's main view and does nothing when the layout has
     * no main view.
     */
    private void setViewVisibility(@NonNull final StaticNativeViewHolder staticNativeViewHolder,
                                   final int visibility) {
        if (staticNativeViewHolder.mainView != null) {
            staticNativeViewHolder.mainView.setVisibility(visibility);
        }
    }
}
