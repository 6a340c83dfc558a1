// Stand-in for the InMobi ad SDK's ad settings (outside code): the cache settings of a placement.
package com.inmobi.ads;

final class AdConfig {
    static final class CacheSettings {
        int minThreshold = 1;
        /** Seconds after which a cached ad counts as expired. */
        long expiryTime = 3600;
        int fetchLimit = 1;
        /** Seconds a newly cached ad may be served. */
        long timeToLive = 3600;
    }
}
