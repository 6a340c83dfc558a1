// Stand-in for the InMobi ad SDK's prefetch thread (outside code): stores the assets of the cached ad a markup names.
package com.inmobi.ads;

import java.util.ArrayList;
import java.util.Collections;

final class PrefetchThread extends Thread {
    private final AdRequestManager manager;
    private final String adMarkup;

    PrefetchThread(AdRequestManager manager, String adMarkup) {
        this.manager = manager;
        this.adMarkup = adMarkup;
    }

    @Override
    public void run() {
        CachedAd ad = AdCache.findAd(adMarkup);
        if (ad != null) {
            manager.cacheAdAssets(new ArrayList<>(Collections.singletonList(ad)));
        }
    }
}
