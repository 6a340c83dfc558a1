package org.quaroro.client.proto.flat.packet;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A table of the report's wire schema; its fields take the slots in the order of build's arguments.
 */
public final class RequestPacket {

    public static int build(FlatBufferBuilder fbb, int f0, int f1, int f2, int f3) {
        fbb.startTable(4);
        fbb.addOffset(0, f0, 0);
        fbb.addOffset(1, f1, 0);
        fbb.addOffset(2, f2, 0);
        fbb.addOffset(3, f3, 0);
        return fbb.endTable();
    }
}
