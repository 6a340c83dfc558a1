/*
 * LruCache from String to Integer in which each entry's size is its key length, so maxSize bounds
 * the total number of key characters. sizeOf and entryRemoved forward to overridable hooks for
 * subclasses to replace.
 */
package org.c.a.device;

import android.util.LruCache;

public class SizedCache extends LruCache<String, Integer> {

    public SizedCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Integer value) {
        //以key的长度作为条目大小
        return sizeOfEntry(key, value);
    }

    protected int sizeOfEntry(String key, Integer value) {
        // An empty key costs 0 and so does not count toward maxSize.
        return key.length();
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Integer oldValue, Integer newValue) {
        onEntryRemoved(evicted, key, oldValue, newValue);
    }

    protected void onEntryRemoved(boolean evicted, String key, Integer oldValue, Integer newValue) {
        // The default hook calls LruCache's own entryRemoved, which does nothing.
        super.entryRemoved(evicted, key, oldValue, newValue);
    }
}
