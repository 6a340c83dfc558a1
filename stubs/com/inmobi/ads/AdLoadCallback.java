// Stand-in for the InMobi ad SDK's load callback (outside code): what an ad request reports to its owner.
package com.inmobi.ads;

import java.util.Map;

interface AdLoadCallback {
    void onAdLoaded(long placementId, CachedAd ad);

    void onAdReady(long placementId, CachedAd ad);

    void onAdFailed(long placementId, InMobiAdRequestStatus status);

    void onAssetsReady(long placementId, boolean allSuccessful);

    void recordEvent(String type, String name, Map<String, Object> data);
}
