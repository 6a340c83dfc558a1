/*
 * Wraps a BaseNativeAd for app use. It merges the ad's single tracking URLs with its tracker sets,
 * then installs a listener that turns source impressions and clicks into its own state. Those
 * events go to the app's NativeEventListener and to NativeAdSourceEventForwarder. Most getters
 * cast the wrapped ad to StaticNativeAd. After destroy(), prepare, clear, impression and click
 * handling all do nothing.
 */
package org.galvalor.stark.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.support.annotation.VisibleForTesting;
import org.galvalor.stark.track.NativeAdSourceEventForwarder;

public class NativeAd {
    @Nullable
    protected NativeEventListener mNativeEventListener;

    @NonNull
    protected final Context mContext;
    @NonNull
    protected final String mAdUnitId;
    @NonNull
    protected final Set<String> mImpressionTrackers;
    @NonNull
    protected final Set<String> mClickTrackers;
    @NonNull
    protected final BaseNativeAd mBaseNativeAd;

    protected boolean mRecordedImpression;
    protected boolean mIsClicked;
    protected boolean mIsDestroyed;

    public NativeAd(@NonNull final Context context,
                    @NonNull final String adUnitId,
                    @NonNull final BaseNativeAd baseNativeAd) {
        // Keeps the application context rather than the caller's, so the ad does not hold an
        // Activity.
        mContext = context.getApplicationContext();
        mAdUnitId = adUnitId;

        mImpressionTrackers = new HashSet<>();
        // The single tracking URL joins the copied tracker set; a duplicate collapses into one
        // entry.
        mImpressionTrackers.add(baseNativeAd.getImpressionTrackingUrl());
        mImpressionTrackers.addAll(baseNativeAd.getImpressionTrackers());

        mClickTrackers = new HashSet<>();
        mClickTrackers.add(baseNativeAd.getClickTrackingUrl());
        mClickTrackers.addAll(baseNativeAd.getClickTrackers());

        mBaseNativeAd = baseNativeAd;
        mBaseNativeAd.setNativeEventListener(new BaseNativeAd.AdEventListener() {
            @Override
            public void onAdImpressed() {
                // recordImpression reports only the first impression, but the forwarder call below
                // runs on every impression callback.
                recordImpression(null);
                NativeAdSourceEventForwarder.getInstance().onNativeImpression(mAdUnitId, getCustomEventType());
            }

            @Override
            public void onAdClicked() {
                // Clicks are not deduplicated here, so the app listener and the forwarder both see
                // every click.
                handleClick(null);
                NativeAdSourceEventForwarder.getInstance().onNativeClicked(mAdUnitId, getCustomEventType());

            }
        });
    }

    @Override
    public String toString() {
        return "\n" + "impressionTrackers:" + mImpressionTrackers + "\n" + "clickTrackers:" + mClickTrackers + "\n" + "recordedImpression:" + mRecordedImpression +
                "\n" +
                "isClicked:" + mIsClicked + "\n" +
                "isDestroyed:" + mIsDestroyed + "\n";
    }

    public void setNativeEventListener(@Nullable final NativeEventListener nativeEventListener) {
        mNativeEventListener = nativeEventListener;
    }

    public CustomEventType getCustomEventType() {
        return mBaseNativeAd.getCustomEventType();
    }

    public CustomEventType getMediationEventType() {
        return mBaseNativeAd.getMediationEventType();
    }

    /**
     * Throws ClassCastException if the wrapped ad is not a StaticNativeAd, and every getter built
     * on this method shares that requirement.
     */
    public StaticNativeAd getStaticNativeAd() {
        // An exception should be thrown if a custom event attempts to return a BaseNativeAd that isn't
        // in one of our supported formats -- it violates our contract.
        return (StaticNativeAd) mBaseNativeAd;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public String getPlacementId() {
        return getStaticNativeAd().getPlacementId();
    }

    public boolean isExpired() {
        return getStaticNativeAd().isExpired();
    }

    public boolean isRecordedImpression() {
        return mRecordedImpression;
    }

    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    public boolean isClicked() {
        return mIsClicked;
    }

    public void prepare(@NonNull final ViewBinder viewBinder) {
        if (mIsDestroyed) {
            return;
        }

        // The holder is built around viewBinder.mainView, so that view must be set before prepare
        // is called.
        StaticNativeViewHolder staticNativeViewHolder = StaticNativeViewHolder.fromViewBinder(viewBinder.mainView, viewBinder);
        mBaseNativeAd.prepare(staticNativeViewHolder);
    }

    public boolean isBanner() {
        return getStaticNativeAd().isBannerType();
    }

    public boolean isInstallOffer() {
        return getStaticNativeAd().isInstallOffer();
    }

    public double getGPStarRating() {
        return getStaticNativeAd().getGPStarRating();
    }

    public void prepare(@NonNull final ViewBinder viewBinder, @NonNull List<View> clickableViews) {
        if (mIsDestroyed) {
            return;
        }
        StaticNativeViewHolder staticNativeViewHolder = StaticNativeViewHolder.fromViewBinder(viewBinder.mainView, viewBinder);
        mBaseNativeAd.prepare(staticNativeViewHolder, clickableViews);
    }

    public void clear(@NonNull final View view) {
        if (mIsDestroyed) {
            return;
        }

        mBaseNativeAd.clear(view);
    }

    /**
     * Detaches drawable callbacks so the images stop referencing views, then removes the listener
     * before destroying the base ad. The flag is set last, so a repeat call is a no-op, but an
     * exception from the base destroy leaves the flag unset.
     */
    public void destroy() {
        if (mIsDestroyed) {
            return;
        }

        final NativeImage iconImage = getStaticNativeAd().getIconImage();
        final NativeImage mainImage = getStaticNativeAd().getMainImage();

        if(iconImage != null && iconImage.getDrawable() != null) {
            iconImage.getDrawable().setCallback(null );
            iconImage.setDrawable(null);
        }
        if(mainImage != null && mainImage.getDrawable() !=null) {
            mainImage.getDrawable().setCallback(null );
            mainImage.setDrawable(null);
        }

        // Stop listening to events before destroying the base native ad.
        mBaseNativeAd.setNativeEventListener(null );
        mBaseNativeAd.destroy();
        mIsDestroyed = true;
    }

    @VisibleForTesting
    void recordImpression(@Nullable final View view) {
        // Reports at most one impression per ad, and none after destroy.
        if (mRecordedImpression || mIsDestroyed) {
            return;
        }

        mRecordedImpression = true;

        if (mNativeEventListener != null) {
            mNativeEventListener.onImpression(view);
        }
    }

    @VisibleForTesting
    void handleClick(@Nullable final View view) {
        // Unlike impressions, every click until destroy sets the flag and notifies the listener.
        if (mIsDestroyed) {
            return;
        }

        mIsClicked = true;

        if (mNativeEventListener != null) {
            mNativeEventListener.onClick(view);
        }
    }

    public interface NativeEventListener {
        /**
         * A native ad impression occurred.
         *
         * @param view Impression occurred in this view. It can be null.
         */
        void onImpression(@Nullable View view);

        /**
         * A native ad click occurred.
         *
         * @param view Clicked view. It can be null.
         */
        void onClick(@Nullable View view);
    }

}
