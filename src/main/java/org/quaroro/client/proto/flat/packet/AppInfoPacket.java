package org.quaroro.client.proto.flat.packet;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A table of the report's wire schema; its fields take the slots in the order of build's arguments.
 */
public final class AppInfoPacket {

    public static int build(FlatBufferBuilder fbb, int f0, int f1, int f2, int f3, int f4, int f5, int f6, int f7, long f8, long f9, short f10, int f11, int f12, int f13, int f14) {
        fbb.startTable(15);
        fbb.addOffset(0, f0, 0);
        fbb.addOffset(1, f1, 0);
        fbb.addOffset(2, f2, 0);
        fbb.addOffset(3, f3, 0);
        fbb.addInt(4, f4, 0);
        fbb.addOffset(5, f5, 0);
        fbb.addOffset(6, f6, 0);
        fbb.addOffset(7, f7, 0);
        fbb.addLong(8, f8, 0L);
        fbb.addLong(9, f9, 0L);
        fbb.addShort(10, f10, 0);
        fbb.addOffset(11, f11, 0);
        fbb.addOffset(12, f12, 0);
        fbb.addOffset(13, f13, 0);
        fbb.addOffset(14, f14, 0);
        return fbb.endTable();
    }

    public static int createTagsVector(FlatBufferBuilder fbb, int[] data) {
        fbb.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) fbb.addOffset(data[i]);
        return fbb.endVector();
    }
}
