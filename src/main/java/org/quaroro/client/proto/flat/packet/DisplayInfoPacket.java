package org.quaroro.client.proto.flat.packet;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A table of the report's wire schema; its fields take the slots in the order of build's arguments.
 */
public final class DisplayInfoPacket {

    public static int build(FlatBufferBuilder fbb, int f0, int f1, int f2, int f3, int f4, boolean f5, int f6, int f7) {
        fbb.startTable(8);
        fbb.addOffset(0, f0, 0);
        fbb.addOffset(1, f1, 0);
        fbb.addOffset(2, f2, 0);
        fbb.addInt(3, f3, 0);
        fbb.addInt(4, f4, 0);
        fbb.addBoolean(5, f5, false);
        fbb.addInt(6, f6, 0);
        fbb.addInt(7, f7, 0);
        return fbb.endTable();
    }

    public static int createSizesVector(FlatBufferBuilder fbb, short[] data) {
        fbb.startVector(2, data.length, 2);
        for (int i = data.length - 1; i >= 0; i--) fbb.addShort(data[i]);
        return fbb.endVector();
    }
}
