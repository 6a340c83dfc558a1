package org.quaroro.client.flat.schema.device;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A table of the report's wire schema; its fields take the slots in the order of build's arguments.
 */
public final class CarrierRecord {

    public static int create(FlatBufferBuilder fbb, int f0, int f1, int f2, int f3) {
        fbb.startTable(4);
        fbb.addInt(0, f0, 0);
        fbb.addInt(1, f1, 0);
        fbb.addOffset(2, f2, 0);
        fbb.addOffset(3, f3, 0);
        return fbb.endTable();
    }
}
