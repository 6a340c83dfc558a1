// Stand-in for the InMobi ad SDK's ad request (outside code): only the monetization context it names.
package com.inmobi.ads;

public final class InMobiAdRequest {
    public enum MonetizationContext {
        MONETIZATION_CONTEXT_ACTIVITY, MONETIZATION_CONTEXT_OTHER
    }
}
