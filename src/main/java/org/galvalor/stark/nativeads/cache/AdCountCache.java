/*
 * Keeps one process-wide integer count per placement id in a lazily created singleton; unknown ids
 * read as zero.
 */
package org.galvalor.stark.nativeads.cache;

import java.util.HashMap;

public class AdCountCache {
    private HashMap<String, Integer> counts = new HashMap<>();

    private AdCountCache() {}

    private static AdCountCache instance;

    public synchronized static AdCountCache getInstance() {
        if (instance == null) {
            synchronized (AdCountCache.class) {
                if (instance == null) {
                    instance = new AdCountCache();
                }
            }
        }
        return instance;
    }

    public void putCount(String placeId, Integer count) {
        counts.put(placeId, count);
    }

    public int getCount(String placeId) {
        Integer count = counts.get(placeId);
        // A missing placement yields 0 rather than null.
        return count == null ? 0 : count;
    }
}
