package org.quaroro.client.proto.flat.packet;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A table of the report's wire schema; its fields take the slots in the order of build's arguments.
 */
public final class ConnInfoPacket {

    public static int build(FlatBufferBuilder fbb, int f0, boolean f1, boolean f2, int f3, int f4) {
        fbb.startTable(5);
        fbb.addOffset(0, f0, 0);
        fbb.addBoolean(1, f1, false);
        fbb.addBoolean(2, f2, false);
        fbb.addInt(3, f3, 0);
        fbb.addInt(4, f4, 0);
        return fbb.endTable();
    }
}
