// Stand-in for the InMobi ad SDK's cached ad (outside code): one parsed ad of a response.
package com.inmobi.ads;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

final class CachedAd {
    String clientRequestId;
    private String adType;
    private final Set<String> assetUrls = new HashSet<>();

    String getAdType() {
        return adType;
    }

    Set<String> getAssetUrls() {
        return assetUrls;
    }

    static final class AdParser {
        /** Reads an ad object {"markupType", "assetUrls": [..]}; null when it has no markup type. */
        static CachedAd parse(JSONObject json, String adSpaceId, String nativeType, String contextId,
                              String impressionId, String clientRequestId,
                              InMobiAdRequest.MonetizationContext monetizationContext) {
            String type = json.optString("markupType", null);
            if (type == null) {
                return null;
            }
            CachedAd ad = new CachedAd();
            ad.adType = type;
            ad.clientRequestId = clientRequestId;
            JSONArray urls = json.optJSONArray("assetUrls");
            for (int i = 0; urls != null && i < urls.length(); i++) {
                ad.assetUrls.add(urls.optString(i));
            }
            return ad;
        }
    }
}
