/*
 * Source request fields that InterstitialEventHelper copies into event Bundles under the keys
 * noted beside each field. The constructor rejects a null session id and starts style at "1".
 */
package org.galvalor.stark.interstitial.bodensee.model;

import org.galvalor.stark.interstitial.common.Preconditions2;

/**
 * Source相关数据
 */

public class SourceRequestInfo extends SessionInfo {

  // source_id_s
  public String sourceId;
  // source_request_num_l
  public int sourceRequestNum;
  // placement_id_s
  public String placementId;
  // source_timeout_l 请求的超时时间
  public long sourceTimeout;
  // style_s
  public String style;


  public SourceRequestInfo(String sessionId) {

    // Validate arguments
    Preconditions2.checkNotNullWithMessage(sessionId, "sessionId may not be null.");
    this.sessionId = sessionId;
    this.style = "1";
  }
}
