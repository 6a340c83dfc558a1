package app.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.google.a.b_2;

/**
 * The update list: slots 0 name (the list's token), 1 revision (the check interval), 2 entries
 * (packages), 3 items (files).
 */
public final class SnapshotMessage extends b_2 {
  public static SnapshotMessage getRootAsSnapshotMessage(ByteBuffer _bb) { _bb.order(ByteOrder.LITTLE_ENDIAN); return new SnapshotMessage().init(_bb.getInt(_bb.position()) + _bb.position(), _bb); }
  public SnapshotMessage init(int _i, ByteBuffer _bb) { a = _i; b = _bb; return this; }

  public String getName() { int o = a(4); return o != 0 ? c(o + a) : null; }
  public int getRevision() { int o = a(6); return o != 0 ? b.getInt(o + a) : 0; }
  public EntryMessage getEntry(int j) { int o = a(8); return o != 0 ? new EntryMessage().init(b(e(o) + j * 4), b) : null; }
  public int getEntriesLength() { int o = a(8); return o != 0 ? d(o) : 0; }
  public ResponseParser getItem(int j) { int o = a(10); return o != 0 ? new ResponseParser().init(b(e(o) + j * 4), b) : null; }
  public int getItemsLength() { int o = a(10); return o != 0 ? d(o) : 0; }
}
