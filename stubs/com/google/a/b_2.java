// Stand-in adapter: the FlatBuffers table base under the short names the code calls it by. Tables set their
// position and buffer in the fields a and b; each read copies them into com.google.flatbuffers.Table
// (flatbuffers-java) and hands on to it.
package com.google.a;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public class b_2 extends Table {
    public int a;
    public ByteBuffer b;

    protected int a(int vtableOffset) { __reset(a, b); return __offset(vtableOffset); }
    protected int b(int offset) { return __indirect(offset, b); }
    protected String c(int offset) { __reset(a, b); return __string(offset); }
    protected int d(int offset) { __reset(a, b); return __vector_len(offset); }
    protected int e(int offset) { __reset(a, b); return __vector(offset); }
    protected b_2 a(b_2 t, int offset) { t.a = __indirect(offset, b); t.b = b; return t; }
}
