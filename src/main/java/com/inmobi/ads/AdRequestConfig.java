/*
 * Mutable settings for one placement that the request manager reads when serving cached ads and
 * building network requests; the empty constructor sets nothing, so the owner assigns each field
 * directly.
 */
package com.inmobi.ads;

import com.inmobi.commons.core.utilities.uid.UidProvider;

import java.util.HashMap;
import java.util.Map;

final class AdRequestConfig {

    String adSpaceId;
    long placementId;

    String format;
    String nativeType;
    Map extras;

    String clientVersion;
    String contextId;

    AdConfig.CacheSettings cacheSettings;

    Map requestParams = new HashMap();

    int requestCount;
    int timeoutSeconds;

    UidProvider idProvider;
    InMobiAdRequest.MonetizationContext monetizationContext;

    boolean testMode = false;

    /**
     * Returns the "preload-request" flag that sendAdRequest stores ("1" or "0"), or "0" when no
     * request has stored it yet.
     */
    public final String isPreloadRequest() {
        if (this.requestParams.containsKey("preload-request")) {
            return (String) this.requestParams.get("preload-request");
        }
        return "0";
    }

    public AdRequestConfig() {

    }
}
