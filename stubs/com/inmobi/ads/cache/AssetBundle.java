// Stand-in for the InMobi ad SDK's asset bundle (outside code): the asset URLs of one ad and who waits for them.
package com.inmobi.ads.cache;

import java.util.Set;

public final class AssetBundle {
    final String id;
    final String clientRequestId;
    final Set<String> urls;
    final AssetCacheListener listener;

    public AssetBundle(String id, String clientRequestId, Set<String> urls, AssetCacheListener listener) {
        this.id = id;
        this.clientRequestId = clientRequestId;
        this.urls = urls;
        this.listener = listener;
    }
}
