package org.welmero.loader;

import android.content.Context;

import java.nio.ByteBuffer;

import app.message.SnapshotMessage;
import app.sync.UpdateHandler;
import org.welmero.bean.ConfigSnapshot;
import org.quaroro.client.parser.FlatBufferParser;
import org.welmero.event.EventBundles;
import org.welmero.event.EventReporter;
import org.welmero.storage.UpdateQueueHelper;

/**
 * Reads the update list, applies it and starts the downloads of its files; a queued file waits
 * for the next activation check.
 */
public class ResultLoader extends FlatBufferParser<ConfigSnapshot> {

    private final String from;

    public ResultLoader(Context context, String from) {
        super(context);
        this.from = from;
    }

    @Override
    protected ConfigSnapshot decode(ByteBuffer buff) {
        ConfigSnapshot snapshot = new ConfigSnapshot(SnapshotMessage.getRootAsSnapshotMessage(buff));
        Context context = getContext();
        UpdateHandler.applyUpdate(context, snapshot);
        for (ConfigSnapshot.ConfigItem item : snapshot.items) {
            if (UpdateQueueHelper.isFlagSet(item)) {
                UpdateQueueHelper.writeQueueItem(context, item);
            } else {
                UpdateQueueHelper.scheduleUpdate(context, item);
            }
        }
        EventReporter.sendEvent(67297653, EventBundles.endBundle(from, 0, 0, snapshot.entries.size(),
                !snapshot.entries.isEmpty(), snapshot.items.size()), true);
        return snapshot;
    }
}
