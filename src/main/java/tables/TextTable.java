package tables;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.google.a.b_2;

/**
 * Data file of the channel values: four strings.
 */
public final class TextTable extends b_2 {
  public static TextTable parse(ByteBuffer _bb) { _bb.order(ByteOrder.LITTLE_ENDIAN); TextTable t = new TextTable(); t.a = _bb.getInt(_bb.position()) + _bb.position(); t.b = _bb; return t; }

  public String getKey() { int o = a(4); return o != 0 ? c(o + this.a) : null; }
  public String getValue() { int o = a(6); return o != 0 ? c(o + this.a) : null; }
  public String getLabel() { int o = a(8); return o != 0 ? c(o + this.a) : null; }
  public String getPath() { int o = a(10); return o != 0 ? c(o + this.a) : null; }
}
