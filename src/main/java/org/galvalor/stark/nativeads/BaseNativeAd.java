/*
 * Abstract base for one ad returned by an ad source: subclasses bind views, report banner type,
 * clear and destroy, and call notifyAdImpressed or notifyAdClicked to pass events to a single
 * listener. NativeAd installs that listener and removes it on destroy. Tracker URLs collect in
 * sets whose getters return copies. The first click also triggers recordClick, guarded by a
 * one-way flag.
 */
package org.galvalor.stark.nativeads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.galvalor.stark.common.Preconditions;

public abstract class BaseNativeAd {

    @Nullable
    private AdEventListener mNativeEventListener;

    /**
     * Sets, so repeated tracker URLs are stored once.
     */
    @NonNull
    private final Set<String> mImpressionTrackers = new HashSet<String>();
    @NonNull
    private final Set<String> mClickTrackers = new HashSet<String>();

    /**
     * Single URLs kept apart from the tracker sets; NativeAd merges the two when it wraps this ad.
     */
    private String mClickTrackingUrl;
    private String mImpressionTrackingUrl;
    private CustomEventType mCustomEventType;
    private CustomEventType mMediationEventType;
    private boolean mClickRecorded;

    private boolean isInstallOffer;
    private double mGPStarRating;

    protected BaseNativeAd() {
    }

    public void setNativeEventListener(@Nullable final AdEventListener nativeEventListener) {
        mNativeEventListener = nativeEventListener;
    }

    protected final void notifyAdImpressed() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdImpressed();
        }
    }

    /**
     * The listener hears every click, but recordClick runs only on the first. The flag is set
     * before recordClick, so a re-entrant click does not record twice.
     */
    protected final void notifyAdClicked() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdClicked();
        }

        if (!isClickRecorded()) {
            setClickRecorded();
            recordClick();
        }
    }

    /**
     * When the null check fails, the method returns without adding anything.
     */
    public final void addImpressionTracker(@NonNull final String url) {
        if (!Preconditions.NoThrow.checkNotNull(url, "impressionTracker url is not allowed to be null")) {
            return;
        }
        mImpressionTrackers.add(url);
    }

    public final void addClickTracker(@NonNull final String url) {
        if (!Preconditions.NoThrow.checkNotNull(url, "clickTracker url is not allowed to be null")) {
            return;
        }
        mClickTrackers.add(url);
    }

    public void setClickTrackingUrl(@Nullable final String url) {
        mClickTrackingUrl = url;
    }

    public void setImpressionTrackingUrl(@Nullable final String url) {
        mImpressionTrackingUrl = url;
    }

    public String getClickTrackingUrl() {
        return mClickTrackingUrl;
    }

    public String getImpressionTrackingUrl() {
        return mImpressionTrackingUrl;
    }

    /**
     * Package-private, and the copy means changes made by callers never reach the stored set.
     */
    @NonNull
    Set<String> getImpressionTrackers() {
        // Return defensive copies so they cannot add any impression/click trackers or
        // change the values of these trackers inside the BaseNativeAd.
        return new HashSet<String>(mImpressionTrackers);
    }

    @NonNull
    Set<String> getClickTrackers() {
        return new HashSet<String>(mClickTrackers);
    }

    public final void setCustomEventType(final CustomEventType customEventType) {
        mCustomEventType = customEventType;
    }

    public final void setMediationEventType(final CustomEventType customEventType) {
        mMediationEventType = customEventType;
    }

    public final CustomEventType getCustomEventType() {
        return mCustomEventType;
    }

    public final CustomEventType getMediationEventType() {
        return mMediationEventType;
    }

    public final boolean isClickRecorded() {
        return mClickRecorded;
    }

    /**
     * One-way: nothing in this class clears the flag again.
     */
    public final void setClickRecorded() {
        this.mClickRecorded = true;
    }

    public abstract boolean isBannerType();

    public boolean isInstallOffer() {
        return isInstallOffer;
    }

    public void setInstallOffer(boolean installOffer) {
        isInstallOffer = installOffer;
    }

    public double getGPStarRating() {
        return mGPStarRating;
    }

    public void setGPStarRating(double GPStarRating) {
        mGPStarRating = GPStarRating;
    }

    public interface AdEventListener {
        void onAdImpressed();

        void onAdClicked();
    }

    public abstract void prepare(@NonNull StaticNativeViewHolder staticNativeViewHolder);

    public abstract void prepare(@NonNull StaticNativeViewHolder staticNativeViewHolder, List<View> clickableViews);

    /**
     * Empty by default; notifyAdClicked calls it at most once per ad, but a direct call bypasses
     * that guard.
     */
    public void recordClick() {
    }

    public abstract void clear(@NonNull final View view);

    public abstract void destroy();

}
