package app.schema;

import java.nio.ByteBuffer;

import com.google.a.b_2;

public final class EntryTable extends b_2 {
  public EntryTable init(int _i, ByteBuffer _bb) { this.a = _i; this.b = _bb; return this; }

  public String getName() { int o = a(4); return o != 0 ? c(o + this.a) : null; }
  /**
   * Slot 6 holds a long, so eight bytes are read at the field offset.
   */
  public long getStamp() { int o = a(6); return o != 0 ? this.b.getLong(o + this.a) : 0L; }
  public int getSize() { int o = a(8); return o != 0 ? this.b.getInt(o + this.a) : 0; }

  public NameTable getItem(int j) { return getItem(new NameTable(), j); }
  /**
   * Each element is an offset to a NameTable, four bytes per entry.
   */
  public NameTable getItem(NameTable obj, int j) { int o = a(10); return o != 0 ? obj.init(b(e(o) + j * 4), this.b) : null; }
  public int getItemsLength() { int o = a(10); return o != 0 ? d(o) : 0; }
}
