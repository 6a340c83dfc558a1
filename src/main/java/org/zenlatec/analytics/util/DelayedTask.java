package org.zenlatec.analytics.util;

import app.analytics.core.ThreadPools;

import bolts.Continuation;
import bolts.Task;

/**
 * Runs a continuation on the shared executor after a delay.
 */
public class DelayedTask {

    public static <T> Task<T> scheduleDelayed(long delayMillis, Continuation<Void, T> continuation) {
        return Task.delay(delayMillis).continueWith(continuation, ThreadPools.executor);
    }
}
