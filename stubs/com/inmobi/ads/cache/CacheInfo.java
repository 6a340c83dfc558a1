// Stand-in for the InMobi ad SDK's cache info (outside code): how many assets the store holds, sent with requests.
package com.inmobi.ads.cache;

public final class CacheInfo {
    private static final CacheInfo instance = new CacheInfo();

    public static CacheInfo getInstance() {
        return instance;
    }

    public static int getCacheState() {
        return AssetStore.getInstance().size();
    }
}
