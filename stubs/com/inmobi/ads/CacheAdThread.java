// Stand-in for the InMobi ad SDK's asset caching thread (outside code): stores one ad's assets off the caller's thread.
package com.inmobi.ads;

import java.util.ArrayList;
import java.util.Collections;

final class CacheAdThread extends Thread {
    private final AdRequestManager manager;
    private final CachedAd ad;

    CacheAdThread(AdRequestManager manager, CachedAd ad) {
        this.manager = manager;
        this.ad = ad;
    }

    @Override
    public void run() {
        manager.cacheAdAssets(new ArrayList<>(Collections.singletonList(ad)));
    }
}
