/*
 * Maps integer keys to integer values in a process-wide singleton backed by a SparseArray.
 */
package org.galvalor.stark.nativeads.cache;

import android.util.SparseArray;

public class SparseIntCache {

    private SparseArray<Integer> values = new SparseArray<>();

    private SparseIntCache() {
    }

    private static SparseIntCache instance;

    public synchronized static SparseIntCache getInstance() {
        if (instance == null) {
            instance = new SparseIntCache();
        }
        return instance;
    }

    public void putValue(int key, int value) {
        values.put(key, value);
    }

    public Integer getValue(int key) {
        // Missing keys return 0, never null.
        return values.get(key, 0);
    }
}
