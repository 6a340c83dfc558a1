/*
 * Builds the show report (event id 67245685) and closes the per-source timing chain. It measures
 * from the request stamp to the show stamp, then clears all five per-source stages for that
 * suffix. It sends with logEventThenFlush, and after sending removes the ad from NativeAdCache.
 * withAd adds the creative's text and image URLs for non-banner ads.
 */
package org.galvalor.stark.bodensee.report;

import android.content.Context;
import android.text.TextUtils;

import org.galvalor.stark.bodensee.EventTimer;
import org.galvalor.stark.bodensee.NativeAdCache;
import org.galvalor.stark.bodensee.StarkEventsReporter;
import org.galvalor.stark.nativeads.AdRequestParameters;
import org.galvalor.stark.nativeads.StaticNativeAd;

public class AdShowEvent extends BaseReporterEvent {

    public AdShowEvent() {
        super(67245685);
    }

    public AdShowEvent(String trackKey) {
        super(trackKey, 67245685);
    }

    /**
     * A null rp leaves the event unchanged. The placement and source rules match the other
     * per-source events, and displayID goes to ad_id_s.
     */
    public AdShowEvent withAdInfo(AdRequestParameters rp, String displayID,
                                   String sourceId) {
        if (rp == null) return this;
        String sessionId = rp.sessionId;
        String placementId = rp.placementId;
        int adCount = rp.adCount;
        long timeOut = rp.timeout;
        String mediationId = rp.adPlacementId;
        String sourceID = rp.requestSourceId;

        // sourceId is passed as both tempId and sourceId, so marking and clearing use the same
        // suffix.
        recordTiming(sessionId, sourceId, placementId, sourceId);

        bundle.putString("session_id_s", sessionId);
        if (!TextUtils.isEmpty(mediationId)) {
            bundle.putString("placement_id_s", mediationId);
            bundle.putString("mediation_id_s", placementId);
        } else {
            bundle.putString("placement_id_s", placementId);
        }
        if (!TextUtils.isEmpty(sourceID)) {
            bundle.putString("source_id_s", sourceID);
        } else if (!TextUtils.isEmpty(sourceId)) {
            bundle.putString("source_id_s", sourceId);
        }
        bundle.putInt("source_request_num_l", adCount);
        bundle.putLong("source_timeout_l", timeOut);
        if (!TextUtils.isEmpty(displayID)) bundle.putString("ad_id_s", displayID);
        return this;
    }

    /**
     * A null ad or a banner-type ad adds nothing. A missing icon or main image is stored as an
     * empty URL.
     */
    public AdShowEvent withAd(StaticNativeAd ad) {
        if (ad != null && !ad.isBannerType()) {
            bundle.putString("headline_s", ad.getTitle());
            bundle.putString("summary_s", ad.getText());
            bundle.putString("icon_url_s", ad.getIconImage() == null ? "" : ad.getIconImage().getUrl());
            bundle.putString("banner_url_s", ad.getMainImage() == null ? "" : ad.getMainImage().getUrl());
        }
        return this;
    }

    /**
     * A request at 1900 and a show at 2500 give take_l 600. clearAll then removes all five
     * per-source stamps, including the show stamp just made.
     */
    private void recordTiming(String sessionId, String tempId, String placementId, String sourceId) {
        EventTimer.getInstance().markTime(sessionId, 67245685, tempId + placementId);
        long take = EventTimer.getInstance().elapsedTime(sessionId, 67246453, 67245685, tempId + placementId);
        EventTimer.getInstance().clearAll(sessionId, sourceId + placementId);
        if (take > 0)
            bundle.putLong("take_l", take);
    }

    public AdShowEvent withStyle(String style) {
        if (!TextUtils.isEmpty(style) && !TextUtils.equals(style, "-1"))
            bundle.putString("style_s", style);
        return this;
    }

    @Override
    protected void send(Context context) {
        StarkEventsReporter.logEventThenFlush(context, eventId, bundle);
    }

    @Override
    protected void finish() {
        NativeAdCache.removeAd(trackKey);
    }
}
