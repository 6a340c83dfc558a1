// Stand-in for the AVID library's clock (outside code): a monotonic time in milliseconds.
package com.norlerio.avid.library.core.utils;

public final class Clock {
    public static double now() {
        return System.nanoTime() / 1000000.0;
    }
}
