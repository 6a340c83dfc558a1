package org.zenlatec.analytics.util;

/**
 * Heap the process may still use, and its limit, in MB.
 */
public class MemoryStats {

    public static long getFreeMemoryMb() {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / (1024 * 1024);
    }

    public static long getTotalMemoryMb() {
        return Runtime.getRuntime().maxMemory() / (1024 * 1024);
    }
}
