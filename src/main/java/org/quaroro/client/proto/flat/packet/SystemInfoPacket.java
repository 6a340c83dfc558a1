package org.quaroro.client.proto.flat.packet;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A table of the report's wire schema; its fields take the slots in the order of build's arguments.
 */
public final class SystemInfoPacket {

    public static int build(FlatBufferBuilder fbb, int f0, int f1, boolean f2, byte f3, byte f4, int f5, int f6, int f7, long f8, short f9, int f10, int f11, int f12, int f13, boolean f14, boolean f15, long f16, long f17, int f18, long f19, int f20, int f21) {
        fbb.startTable(22);
        fbb.addOffset(0, f0, 0);
        fbb.addOffset(1, f1, 0);
        fbb.addBoolean(2, f2, false);
        fbb.addByte(3, f3, 0);
        fbb.addByte(4, f4, 0);
        fbb.addOffset(5, f5, 0);
        fbb.addOffset(6, f6, 0);
        fbb.addOffset(7, f7, 0);
        fbb.addLong(8, f8, 0L);
        fbb.addShort(9, f9, 0);
        fbb.addInt(10, f10, 0);
        fbb.addInt(11, f11, 0);
        fbb.addInt(12, f12, 0);
        fbb.addOffset(13, f13, 0);
        fbb.addBoolean(14, f14, false);
        fbb.addBoolean(15, f15, false);
        fbb.addLong(16, f16, 0L);
        fbb.addLong(17, f17, 0L);
        fbb.addInt(18, f18, 0);
        fbb.addLong(19, f19, 0L);
        fbb.addOffset(20, f20, 0);
        fbb.addOffset(21, f21, 0);
        return fbb.endTable();
    }
}
