/*
 * Sends a local "UPDATE_METADATA" broadcast through the application context each time it runs.
 * Once the metadata queue has no items left, it cancels the queue's future and interrupts it if it
 * is running. Any Exception is logged rather than thrown.
 */
package com.adsdk.tracking.client.core;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

final class MetadataUpdateTask implements Runnable {
    MetadataUpdateTask(final MetadataQueue metadataQueue, final Context context) {
        this.metadataQueue = metadataQueue;
        this.context = context;
    }

    public final void run() {
        try {
            final Intent updateMetadata = new Intent("UPDATE_METADATA");
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(updateMetadata);
            // Emptiness is checked after sending, so one broadcast still goes out even when the
            // queue is already empty.
            if (metadataQueue.items.isEmpty()) {
                metadataQueue.future.cancel(true);
            }
        } catch (Exception error) {
            ErrorReporter.logError(error);
        }
    }

    private MetadataQueue metadataQueue;
    private Context context;
}
