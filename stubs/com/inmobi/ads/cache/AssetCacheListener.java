// Stand-in for the InMobi ad SDK's asset cache listener (outside code): the outcome of storing a bundle of assets.
package com.inmobi.ads.cache;

import com.inmobi.ads.InMobiAdRequestStatus;

import java.util.Set;

public interface AssetCacheListener {
    void onAssetsReady(String assetBundleId, boolean allSuccessful);

    void onAssetFetchFailed(String assetBundleId, Set<String> urls, InMobiAdRequestStatus.StatusCode status);
}
