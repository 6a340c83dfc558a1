package tables;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.google.a.b_2;

/**
 * Data file of the lifecycle pings: switch (version), sample limit (count) and a tag (name).
 */
public final class RecordTable extends b_2 {
  public static RecordTable parse(ByteBuffer _bb) { _bb.order(ByteOrder.LITTLE_ENDIAN); RecordTable t = new RecordTable(); t.a = _bb.getInt(_bb.position()) + _bb.position(); t.b = _bb; return t; }

  public int getVersion() { int o = a(4); return o != 0 ? this.b.getInt(o + this.a) : 0; }
  public int getCount() { int o = a(6); return o != 0 ? this.b.getInt(o + this.a) : 0; }
  public String getName() { int o = a(8); return o != 0 ? c(o + this.a) : null; }
}
