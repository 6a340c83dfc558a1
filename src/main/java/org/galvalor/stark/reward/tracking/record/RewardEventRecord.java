package org.galvalor.stark.reward.tracking.record;

import org.galvalor.stark.interstitial.common.Preconditions2;

/**
 * One source request of a reward load, as AdEventsTracker reports it.
 */
public class RewardEventRecord {
    // session_id_s
    public String sessionId;
    // placement_id_s
    public String placementId;
    // source_id_s
    public String sourceId;
    // source_request_num_l
    public int requestNum;
    // source_timeout_l
    public long timeout;
    // style_s
    public String style;

    public RewardEventRecord(String sessionId) {
        Preconditions2.checkNotNullWithMessage(sessionId, "sessionId may not be null.");
        this.sessionId = sessionId;
        this.style = "1";
    }
}
