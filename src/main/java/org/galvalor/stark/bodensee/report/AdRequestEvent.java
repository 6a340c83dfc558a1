/*
 * Builds the per-source request report (event id 67246453) from request parameters. It measures
 * from the fill stamp to the request stamp and leaves the request stamp in place for AdShowEvent.
 */
package org.galvalor.stark.bodensee.report;

import android.text.TextUtils;

import org.galvalor.stark.bodensee.EventTimer;
import org.galvalor.stark.nativeads.AdRequestParameters;

public class  AdRequestEvent extends BaseReporterEvent {

    public AdRequestEvent() {
        super(67246453);
    }

    public AdRequestEvent(String trackKey) {
        super(trackKey,67246453);
    }

    /**
     * A null rp leaves the event unchanged. When adPlacementId is set it becomes placement_id_s
     * and placementId becomes mediation_id_s. requestSourceId wins over sourceId, and displayID
     * goes to ad_id_s.
     */
    public AdRequestEvent withRequestInfo(AdRequestParameters rp, String sourceId,
                                  String displayID) {
        if (rp == null) return this;
        String sessionId = rp.sessionId;
        String placementId = rp.placementId;
        int adCount = rp.adCount;
        long timeOut = rp.timeout;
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
        if (!TextUtils.isEmpty(displayID)) bundle.putString("ad_id_s", displayID);
        recordTiming(sessionId,sourceId,placementId);
        return this;
    }
    /**
     * An empty style or "-1" adds no style_s.
     */
    public AdRequestEvent withStyle(String style) {
        if (!TextUtils.isEmpty(style) && !TextUtils.equals(style, "-1"))
        bundle.putString("style_s", style);
        return this;
    }

    /**
     * A fill at 1800 and a request at 1900 give take_l 100. The request stamp is not cleared here;
     * AdShowEvent's clearAll removes it later.
     */
    private void recordTiming(String sessionId, String sourceId, String placementId){
        String sourcePlacementId = sourceId+placementId;
        EventTimer.getInstance().markTime(sessionId, 67246453,sourcePlacementId);
        long take = EventTimer.getInstance().elapsedTime(sessionId,67246709,67246453,sourcePlacementId);
        if(take>0)
            bundle.putLong("take_l",take);
    }

    @Override
    protected void prepare() {

    }
}
