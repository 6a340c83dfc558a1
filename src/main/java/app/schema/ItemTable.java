package app.schema;

import app.model.KeyValueEntry;

import com.google.a.b_2;

public final class ItemTable extends b_2 {

  public String getName() { int o = a(4); return o != 0 ? c(o + this.a) : null; }
  public int getCount() { int o = a(6); return o != 0 ? this.b.getInt(o + this.a) : 0; }

  public EntryTable getEntry(int j) { return getEntry(new EntryTable(), j); }
  /**
   * Vector elements are four-byte offsets, so element j is read at j * 4 past the vector start.
   */
  public EntryTable getEntry(EntryTable obj, int j) { int o = a(8); return o != 0 ? obj.init(b(e(o) + j * 4), this.b) : null; }
  /**
   * An absent vector counts as zero entries rather than failing.
   */
  public int getEntriesLength() { int o = a(8); return o != 0 ? d(o) : 0; }

  public KeyValueEntry getHandle(int j) { return getHandle(new KeyValueEntry(), j); }
  public KeyValueEntry getHandle(KeyValueEntry obj, int j) { int o = a(10); return o != 0 ? obj.init(b(e(o) + j * 4), this.b) : null; }
  public int getHandlesLength() { int o = a(10); return o != 0 ? d(o) : 0; }
}
