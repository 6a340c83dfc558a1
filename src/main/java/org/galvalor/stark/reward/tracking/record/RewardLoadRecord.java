package org.galvalor.stark.reward.tracking.record;

import org.galvalor.stark.interstitial.common.Preconditions2;

/**
 * One unit request of a reward load, as AdEventsTracker reports it.
 */
public class RewardLoadRecord {
    // session_id_s
    public String sessionId;
    // unit_id_s
    public String unitId;
    // unit_request_num_l
    public int requestNum;
    // unit_request_type_l
    public int requestType;
    // unit_best_waiting_l
    public long bestWaiting;
    // unit_prepare_icon_l
    public boolean prepareIcon;
    // unit_prepare_banner_l
    public boolean prepareBanner;

    public RewardLoadRecord(String sessionId) {
        Preconditions2.checkNotNullWithMessage(sessionId, "sessionId may not be null.");
        this.sessionId = sessionId;
    }
}
