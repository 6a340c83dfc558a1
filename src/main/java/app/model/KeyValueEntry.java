package app.model;

import java.nio.ByteBuffer;

import com.google.a.b_2;

/**
 * A key and value pair of strings, read from the handle vector of an ItemTable.
 */
public final class KeyValueEntry extends b_2 {
  public KeyValueEntry init(int _i, ByteBuffer _bb) { a = _i; b = _bb; return this; }

  public String getKey() { int o = a(4); return o != 0 ? c(o + a) : null; }
  public String getValue() { int o = a(6); return o != 0 ? c(o + a) : null; }
}
