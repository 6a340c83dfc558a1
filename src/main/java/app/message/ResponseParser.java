package app.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.google.a.a_2;
import com.google.a.b_2;

/**
 * A file of the update list: slots 0 key (the file name), 1 timestamp (its version, long),
 * 2 flag (byte; bit 0 queues it), 3 label (the folder), 4 type (the url), 5 value (the md5),
 * 6 size (int), 7 extra, 8 description.
 */
public final class ResponseParser extends b_2 {
  public static ResponseParser parse(ByteBuffer _bb) { _bb.order(ByteOrder.LITTLE_ENDIAN); return new ResponseParser().init(_bb.getInt(_bb.position()) + _bb.position(), _bb); }
  public ResponseParser init(int _i, ByteBuffer _bb) { a = _i; b = _bb; return this; }

  private String string(int slot) { int o = a(4 + slot * 2); return o != 0 ? c(o + a) : null; }

  public String getKey() { return string(0); }
  public long getTimestamp() { int o = a(6); return o != 0 ? b.getLong(o + a) : 0L; }
  public byte getFlag() { int o = a(8); return o != 0 ? b.get(o + a) : 0; }
  public String getLabel() { return string(3); }
  public String getType() { return string(4); }
  public String getValue() { return string(5); }
  public int getSize() { int o = a(16); return o != 0 ? b.getInt(o + a) : 0; }
  public String getExtra() { return string(7); }
  public String getDescription() { return string(8); }

  public static int encodeItem(a_2 builder, int key, long timestamp, byte flag, int label, int type, int value, int size, int extra, int description) {
    builder.f(9);
    builder.a(1, timestamp, 0L);
    builder.addOffset(8, description, 0);
    builder.addOffset(7, extra, 0);
    builder.c(6, size, 0);
    builder.addOffset(5, value, 0);
    builder.addOffset(4, type, 0);
    builder.addOffset(3, label, 0);
    builder.addOffset(0, key, 0);
    builder.addByte(2, flag, 0);
    return builder.e();
  }
}
