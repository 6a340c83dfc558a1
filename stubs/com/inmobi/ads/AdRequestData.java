// Stand-in for the InMobi ad SDK's request payload (outside code): what one ad request sends.
package com.inmobi.ads;

import com.inmobi.commons.core.utilities.uid.UidProvider;

import java.util.Map;
import java.util.UUID;

final class AdRequestData {
    final String adSpaceId;
    final long placementId;
    final UidProvider uidProvider;
    final int cacheState;
    final String clientRequestId = UUID.randomUUID().toString();
    String format;
    Map extras;
    String nativeType;
    String clientVersion;
    int fetchLimit;
    Map requestParams;
    String contextId;
    int connectTimeout;
    int readTimeout;
    InMobiAdRequest.MonetizationContext monetizationContext;
    boolean testMode;

    AdRequestData(String adSpaceId, long placementId, UidProvider uidProvider, int cacheState) {
        this.adSpaceId = adSpaceId;
        this.placementId = placementId;
        this.uidProvider = uidProvider;
        this.cacheState = cacheState;
    }
}
