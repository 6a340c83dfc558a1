package tables;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.google.a.b_2;

/**
 * Data file of the analytics feature switch: one int (0 = off).
 */
public final class CountTable extends b_2 {
  public static CountTable parse(ByteBuffer _bb) { _bb.order(ByteOrder.LITTLE_ENDIAN); CountTable t = new CountTable(); t.a = _bb.getInt(_bb.position()) + _bb.position(); t.b = _bb; return t; }

  public int getSize() { int o = a(4); return o != 0 ? this.b.getInt(o + this.a) : 0; }
}
