// Stand-in for the measurement SDK's metadata ticker (outside code): ticks every 200 ms while any bridge runs.
package com.adsdk.tracking.client.core;

import android.content.Context;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

final class MetadataQueue {
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "MetadataQueue");
                    thread.setDaemon(true);
                    return thread;
                }
            });
    final Set<AdBridge> items = Collections.newSetFromMap(new ConcurrentHashMap<AdBridge, Boolean>());
    volatile ScheduledFuture future;
    private final Context context;

    MetadataQueue(Context context) {
        this.context = context;
    }

    synchronized void add(AdBridge bridge) {
        items.add(bridge);
        if (future == null || future.isDone()) {
            future = executor.scheduleAtFixedRate(new MetadataUpdateTask(this, context), 0, 200, TimeUnit.MILLISECONDS);
        }
    }

    /** MetadataUpdateTask ends the ticks once no bridge is left. */
    void remove(AdBridge bridge) {
        items.remove(bridge);
    }
}
