package org.galvalor.stark.interstitial.bodensee.model;

import org.galvalor.stark.interstitial.common.Preconditions2;

/**
 * unit 相关数据
 */

public class UnitRequestInfo extends SessionInfo {

  // unit_id_s
  public String unitId;
  // unit_request_num_l
  public int unitRequestNum;

  // unit_request_type_l
  public int unitRequestType;
  // unit_best_waiting_l
  public long unitBestWaiting;
  // unit_prepare_icon_l 0  false  1 true
  public boolean prepareIcon;
  // unit_prepare_banner_l 0  false  1 true
  public boolean prepareBanner;

  /**
   * Throws NullPointerException on a null sessionId, because every unit timestamp is keyed by it.
   */
  public UnitRequestInfo(String sessionId) {

    // Validate arguments
    Preconditions2.checkNotNullWithMessage(sessionId, "sessionId may not be null.");
    this.sessionId = sessionId;
  }

}
