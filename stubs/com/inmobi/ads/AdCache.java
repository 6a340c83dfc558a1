// Stand-in for the InMobi ad SDK's ad cache (outside code): ads kept in memory per placement until they expire.
package com.inmobi.ads;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class AdCache {
    private static final AdCache instance = new AdCache();
    private static final List<Entry> entries = new ArrayList<>();

    private static final class Entry {
        long placementId;
        String adType;
        InMobiAdRequest.MonetizationContext monetizationContext;
        String adUnitId;
        CachedAd ad;
        long insertedAt;
        long expiresAt;

        boolean matches(long placementId, String adType, InMobiAdRequest.MonetizationContext context, String adUnitId) {
            return this.placementId == placementId && eq(this.adType, adType) && this.monetizationContext == context
                    && eq(this.adUnitId, adUnitId) && System.currentTimeMillis() < expiresAt;
        }
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    static AdCache getInstance() {
        return instance;
    }

    static synchronized int getCachedCount(long placementId, String adType,
                                           InMobiAdRequest.MonetizationContext context, String adUnitId) {
        int count = 0;
        for (Entry entry : entries) {
            if (entry.matches(placementId, adType, context, adUnitId)) {
                count++;
            }
        }
        return count;
    }

    /** Takes the oldest live ad out of the cache. */
    CachedAd getCachedAd(long placementId, String adType, InMobiAdRequest.MonetizationContext context, String adUnitId) {
        synchronized (AdCache.class) {
            for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
                Entry entry = it.next();
                if (entry.matches(placementId, adType, context, adUnitId)) {
                    it.remove();
                    return entry.ad;
                }
            }
            return null;
        }
    }

    /** Finds a cached ad by its client request id, leaving it in the cache. */
    static synchronized CachedAd findAd(String clientRequestId) {
        for (Entry entry : entries) {
            if (eq(entry.ad.clientRequestId, clientRequestId)) {
                return entry.ad;
            }
        }
        return null;
    }

    /** Drops the ads of this type older than expiryTime seconds, or past their time to live, and counts them. */
    static synchronized int getExpiredCount(String adType, long expiryTime) {
        long now = System.currentTimeMillis();
        int count = 0;
        for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            if (eq(entry.adType, adType) && (now >= entry.expiresAt || now - entry.insertedAt >= expiryTime * 1000L)) {
                it.remove();
                count++;
            }
        }
        return count;
    }

    void cacheAds(List<CachedAd> ads, long placementId, long timeToLive, String adType,
                  InMobiAdRequest.MonetizationContext context, String adUnitId) {
        synchronized (AdCache.class) {
            long now = System.currentTimeMillis();
            for (CachedAd ad : ads) {
                Entry entry = new Entry();
                entry.placementId = placementId;
                entry.adType = adType;
                entry.monetizationContext = context;
                entry.adUnitId = adUnitId;
                entry.ad = ad;
                entry.insertedAt = now;
                entry.expiresAt = now + timeToLive * 1000L;
                entries.add(entry);
            }
        }
    }
}
