/*
 * Reads a string and an int from a table in a little-endian ByteBuffer, using helpers inherited
 * from com.google.a.b_2. initRoot reads a 32-bit offset at the buffer's current position and adds
 * that position to find the table start, which init stores in fields a and b. Each getter passes
 * its slot to a() and yields null or 0 when that returns 0; otherwise it reads at that result plus
 * the table start.
 */
package com.sylatec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class BufferTable extends com.google.a.b_2 {

    public static BufferTable fromBuffer(ByteBuffer _bb) {
        return initRoot(_bb, new BufferTable());
    }

    public static BufferTable initRoot(ByteBuffer _bb, BufferTable obj) {
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        return obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb);
    }

    //Init
    public final BufferTable init(int i, ByteBuffer _bb) {
        this.a = i;
        this.b = _bb;
        return this;
    }

    //Return the string field
    public final String getStringField() {
        final int offset = this.a(4);
        return offset != 0 ? this.c(offset + this.a) : null;
    }

    //Return the int field
    public final int getIntField() {
        final int offset = this.a(6);
        return offset != 0 ? this.b.getInt(offset + this.a) : 0;
    }
}
