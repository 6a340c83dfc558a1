/*
 * Builds the fill report (event id 67246709) and manages the fill stage of per-source timing.
 * reportFill stamps stage 50475125 when a source request starts. withFillInfo stamps 67246709,
 * measures the fill time, and keeps the stamp on success so AdRequestEvent and AdFailEvent can
 * measure from it. At report time, prepare adds an analysis of the cached ad's content.
 */
package org.galvalor.stark.bodensee.report;

import android.text.TextUtils;

import org.galvalor.stark.analytics.NativeAdAnalyzer;
import org.galvalor.stark.bodensee.EventTimer;
import org.galvalor.stark.bodensee.NativeAdCache;
import org.galvalor.stark.nativeads.AdRequestParameters;
import org.galvalor.stark.nativeads.NativeErrorCode;
import org.galvalor.stark.nativeads.StaticNativeAd;

public class AdFillEvent extends BaseReporterEvent {

    public AdFillEvent() {
        super(67246709);
    }

    public AdFillEvent(String trackKey) {
        super(trackKey,67246709);
    }

    /**
     * Does nothing unless rp, its session id and sourceId are all present.
     */
    public static void reportFill(AdRequestParameters rp, String sourceId) {
        if(rp==null|| TextUtils.isEmpty(rp.sessionId)||TextUtils.isEmpty(sourceId))return;
        String sessionId = rp.sessionId;
        String placementId = rp.placementId;
        EventTimer.getInstance().markTime(sessionId, 50475125,sourceId+placementId);
    }

    /**
     * A null rp leaves the event unchanged. The placement and source rules match the other
     * per-source events. failReason goes to result_info_s, and error must be non-null because
     * error.code is read.
     */
    public AdFillEvent withFillInfo(AdRequestParameters rp, String sourceId, NativeErrorCode error,String failReason) {
        if (rp == null) return this;
        String sessionId = rp.sessionId;
        String placementId = rp.placementId;
        int adCount = rp.adCount;
        long timeOut = rp.timeout;
        String errorCode = error.code;
        String mediationId = rp.adPlacementId;
        String sourceID = rp.requestSourceId;

        // Timing runs before the bundle fields are written.
        recordTiming(sessionId, sourceId, placementId,error);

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
        if (!TextUtils.isEmpty(failReason)) bundle.putString("result_info_s", failReason);
        bundle.putString("result_code_s", errorCode);
        return this;
    }

    /**
     * With a start at 1000 and a fill at 1800, take_l is 800. On any result other than RESULT_0K,
     * the fill stamp is removed, so a following request or fail event finds no start and omits
     * take_l.
     */
    private void recordTiming(String sessionId, String sourceId, String placementId,NativeErrorCode errorCode){
        String sourcePlacementId = sourceId+placementId;
        EventTimer.getInstance().markTime(sessionId, 67246709,sourcePlacementId);
        long take = EventTimer.getInstance().elapsedTime(sessionId,50475125,67246709,sourcePlacementId);
        if(take>0)
            bundle.putLong("take_l",take);
        if (errorCode != NativeErrorCode.RESULT_0K)
            EventTimer.getInstance().clearTime(sessionId, 67246709, sourceId + placementId);

    }
    /**
     * Stores the number of ads filled under fill_count_l.
     */
    public AdFillEvent withFillCount(int fillCount) {
        bundle.putInt("fill_count_l", fillCount);
        return this;
    }

    /**
     * An empty style or "-1" adds no style_s.
     */
    public AdFillEvent withStyle(String style) {
        if (!TextUtils.isEmpty(style) && !TextUtils.equals(style, "-1"))
            bundle.putString("style_s", style);
        return this;
    }

    @Override
    protected void prepare() {
        // adds details of the cached ad's content to the event bundle
        if (TextUtils.isEmpty(trackKey)) return;
        StaticNativeAd ad = NativeAdCache.getAd(trackKey);
        if (ad == null) return;
        NativeAdAnalyzer.analyzeAndReport(bundle, ad.getContentObject());
    }
}
