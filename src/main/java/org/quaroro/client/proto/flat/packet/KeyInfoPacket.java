package org.quaroro.client.proto.flat.packet;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A table of the report's wire schema; its fields take the slots in the order of build's arguments.
 */
public final class KeyInfoPacket {

    public static int build(FlatBufferBuilder fbb, short f0, int f1, int f2, short f3, int f4) {
        fbb.startTable(5);
        fbb.addShort(0, f0, 0);
        fbb.addOffset(1, f1, 0);
        fbb.addOffset(2, f2, 0);
        fbb.addShort(3, f3, 0);
        fbb.addOffset(4, f4, 0);
        return fbb.endTable();
    }
}
