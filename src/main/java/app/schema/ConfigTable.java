package app.schema;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.google.a.b_2;

public final class ConfigTable extends b_2 {
  public static ConfigTable getRootAsConfig(ByteBuffer _bb) { return getRootAsConfig(_bb, new ConfigTable()); }
  /**
   * Forces little-endian order on the buffer, then follows the root offset stored at its current
   * position.
   */
  public static ConfigTable getRootAsConfig(ByteBuffer _bb, ConfigTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public ConfigTable init(int _i, ByteBuffer _bb) { a = _i; b = _bb; return this; }

  public String getName() { int o = a(4); return o != 0 ? c(o + this.a) : null; }
  /**
   * An absent field reads as zero, so zero cannot be told apart from missing.
   */
  public int getCount() { int o = a(6); return o != 0 ? this.b.getInt(o + this.a) : 0; }
  public String getTitle() { int o = a(8); return o != 0 ? c(o + this.a) : null; }
  public byte getFlag() { int o = a(10); return o != 0 ? this.b.get(o + this.a) : 0; }

  /**
   * Reads the union field into the given table.
   */
  public com.google.a.b_2 getPayload(b_2 obj) { int o = a(12); return o != 0 ? a(obj, o) : null; }
}
