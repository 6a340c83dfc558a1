package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.NativeAd;

import java.util.List;

import org.galvalor.stark.bodensee.NativeAdCache;
import org.galvalor.stark.bodensee.ReportQueue;
import org.galvalor.stark.bodensee.report.AdRequestEvent;
import org.galvalor.stark.bodensee.report.AdShowEvent;
import org.galvalor.stark.nativeads.AdRequestParameters;
import org.galvalor.stark.nativeads.CustomEventType;
import org.galvalor.stark.nativeads.NativeClickHandler;
import org.galvalor.stark.nativeads.NativeErrorCode;
import org.galvalor.stark.nativeads.StaticNativeAd;
import org.galvalor.stark.nativeads.StaticNativeViewHolder;
import org.galvalor.stark.nativeads.impression.ImpressionTracker;

/**
 * A MoPub native ad as a StaticNativeAd: the assets are copied from MoPub's static ad, and the
 * views, impressions and clicks are handed on to the MoPub ad and reported.
 */
public class MopubStaticNativeAd extends StaticNativeAd {
    private final Context context;
    private final NativeAd nativeAd;
    private final AdRequestParameters requestParams;
    private final NativeClickHandler clickHandler;
    private NativeErrorCode errorType;
    private ImpressionTracker impressionTracker;

    public MopubStaticNativeAd(Context context, NativeAd nativeAd, boolean trackingEnabled, boolean clickTrackingEnabled,
                               AdRequestParameters requestParams, CustomEventType customEventType) {
        this.context = context.getApplicationContext();
        this.nativeAd = nativeAd;
        this.requestParams = requestParams;
        this.clickHandler = new NativeClickHandler(this.context);
        setCustomEventType(customEventType);
        setRequestParameter(requestParams);
        setContentObject(nativeAd);
        setTimestamp(System.currentTimeMillis());
        BaseNativeAd baseNativeAd = nativeAd.getBaseNativeAd();
        if (!(baseNativeAd instanceof com.mopub.nativeads.StaticNativeAd)) {
            errorType = NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR;
            return;
        }
        com.mopub.nativeads.StaticNativeAd ad = (com.mopub.nativeads.StaticNativeAd) baseNativeAd;
        setTitle(ad.getTitle());
        setText(ad.getText());
        setCallToAction(ad.getCallToAction());
        setMainImageUrl(ad.getMainImageUrl());
        setIconImageUrl(ad.getIconImageUrl());
        setStarRating(ad.getStarRating());
        NativeAdCache.cacheAd(this);
    }

    /**
     * Null when the MoPub ad is usable.
     */
    public NativeErrorCode getErrorType() {
        return errorType;
    }

    @Override
    public void prepare(@NonNull StaticNativeViewHolder holder) {
        if (holder.mainView == null) {
            return;
        }
        nativeAd.prepare(holder.mainView);
        clickHandler.setOnClickListener(holder.mainView, this);
        if (impressionTracker == null) {
            impressionTracker = new ImpressionTracker(holder.mainView);
        }
        impressionTracker.addView(holder.mainView, this);
    }

    @Override
    public void prepare(@NonNull StaticNativeViewHolder holder, List<View> clickableViews) {
        prepare(holder);
    }

    @Override
    public void recordImpression(@NonNull View view) {
        notifyAdImpressed();
        ReportQueue.add(context, new AdRequestEvent(getTrackKey()).withRequestInfo(requestParams, getCustomEventType().mId, getAdId()).withStyle("0"));
    }

    @Override
    public void handleClick(@Nullable View view) {
        notifyAdClicked();
    }

    @Override
    public void recordClick() {
        ReportQueue.add(context, new AdShowEvent(getTrackKey()).withAdInfo(requestParams, getAdId(), getCustomEventType().mId).withAd(this).withStyle("0"));
    }

    @Override
    public void clear(@NonNull View view) {
        nativeAd.clear(view);
        clickHandler.clearOnClickListener(view);
        if (impressionTracker != null) {
            impressionTracker.clear();
        }
    }

    @Override
    public void destroy() {
        if (impressionTracker != null) {
            impressionTracker.destroy();
        }
        nativeAd.destroy();
        NativeAdCache.removeAd(getTrackKey());
    }
}
