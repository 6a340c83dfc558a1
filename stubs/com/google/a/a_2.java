// Stand-in adapter: the FlatBuffers builder under the short names the code calls it by; each method hands on
// to com.google.flatbuffers.FlatBufferBuilder (flatbuffers-java).
package com.google.a;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

public class a_2 extends FlatBufferBuilder {
    public a_2() { super(); }
    public a_2(int initialSize) { super(initialSize); }

    public int a() { return offset(); }
    public int a(CharSequence s) { return createString(s); }
    public void a(int elemSize, int numElems, int alignment) { startVector(elemSize, numElems, alignment); }
    public void a(int slot, long x, long d) { addLong(slot, x, d); }
    public int b() { return endVector(); }
    public void c(int slot, int x, int d) { addInt(slot, x, d); }
    public int e() { return endTable(); }
    public void e(int x) { addInt(x); }
    public ByteBuffer f() { return dataBuffer(); }
    public void f(int numFields) { startTable(numFields); }
    public void h(int rootTable) { finish(rootTable); }
}
