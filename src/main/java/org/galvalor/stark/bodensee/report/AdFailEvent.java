/*
 * Builds the report for a failed ad-source request under event id 67246197. It copies request
 * parameters and the error code into the bundle and measures the time since the fill stamp.
 * Callers chain the with* methods, which each return this.
 */
package org.galvalor.stark.bodensee.report;

import android.text.TextUtils;

import org.galvalor.stark.bodensee.EventTimer;
import org.galvalor.stark.nativeads.AdRequestParameters;
import org.galvalor.stark.nativeads.NativeErrorCode;

public class AdFailEvent extends BaseReporterEvent {

    public AdFailEvent() {
        super(67246197);
    }

    public AdFailEvent(String trackKey) {
        super(trackKey,67246197);
    }
    /**
     * A null rp leaves the event unchanged. When rp.adPlacementId is set, it is stored as
     * placement_id_s and rp.placementId moves to mediation_id_s. rp.requestSourceId wins over the
     * sourceId argument for source_id_s. failReason is stored under ad_id_s.
     */
    public AdFailEvent withFailInfo(AdRequestParameters rp,String sourceId,String failReason, NativeErrorCode code) {
        if (rp == null) return this;
        String sessionId = rp.sessionId;
        String placementId = rp.placementId;
        int adCount = rp.adCount;
        long timeOut = rp.timeout;
        String errorCode = code.code;
        String mediationId = rp.adPlacementId;
        String sourceID = rp.requestSourceId;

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
        if (!TextUtils.isEmpty(failReason)) bundle.putString("ad_id_s", failReason);
        bundle.putString("result_code_s", errorCode);
        // Timing uses the sourceId argument, not rp.requestSourceId, so the suffix matches the one
        // the fill event stamped.
        recordTiming(sessionId, sourceId, placementId);
        return this;
    }

    /**
     * Marks the fail stage, then measures from fill stage 67246709 under the same suffix: fill at
     * 2000 and fail at 2600 give take_l 600. The fail stamp is cleared right away. With no fill
     * stamp, elapsedTime returns -1 and take_l is left out.
     */
    private void recordTiming(String sessionId, String sourceId, String placementId) {
        String sourcePlacementId = sourceId+placementId;
        EventTimer.getInstance().markTime(sessionId, 67246197, sourcePlacementId);
        long take = EventTimer.getInstance().elapsedTime(sessionId, 67246709, 67246197, sourcePlacementId);
        EventTimer.getInstance().clearTime(sessionId, 67246197,sourcePlacementId);
        if (take > 0)
            bundle.putLong("take_l", take);
    }

    /**
     * An empty style or "-1" adds no style_s.
     */
    public AdFailEvent withStyle(String style) {
        if (!TextUtils.isEmpty(style) && !TextUtils.equals(style, "-1"))
            bundle.putString("style_s", style);
        return this;
    }

    /**
     * Fail events add nothing extra before sending.
     */
    @Override
    protected void prepare() {

    }
}
