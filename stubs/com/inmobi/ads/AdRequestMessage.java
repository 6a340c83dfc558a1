// Stand-in for the InMobi ad SDK's cache-refill message (outside code): which placement to refill.
package com.inmobi.ads;

import java.util.Map;

final class AdRequestMessage {
    final long placementId;
    final Map extras;
    final String nativeType;
    final String format;
    InMobiAdRequest.MonetizationContext monetizationContext;

    private AdRequestMessage(long placementId, Map extras, String nativeType, String format) {
        this.placementId = placementId;
        this.extras = extras;
        this.nativeType = nativeType;
        this.format = format;
    }

    static AdRequestMessage create(long placementId, Map extras, String nativeType, String format) {
        return new AdRequestMessage(placementId, extras, nativeType, format);
    }
}
