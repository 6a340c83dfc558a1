package org.welmero.protocol.flat.tables;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.google.a.b_2;

/**
 * The activation answer: slots 0 referrer, 1 source, 2 secondary delay (int), 3 register url,
 * 4 client id, 5 identifier, 6 channel, 7 token, 8 upload url, 9 sp rate (long), 10 schedule url,
 * 11 flags (int).
 */
public final class ActivationResponse extends b_2 {
  public static ActivationResponse getRootAsActivationResponse(ByteBuffer _bb) { _bb.order(ByteOrder.LITTLE_ENDIAN); return new ActivationResponse().init(_bb.getInt(_bb.position()) + _bb.position(), _bb); }
  public ActivationResponse init(int _i, ByteBuffer _bb) { a = _i; b = _bb; return this; }

  private String string(int slot) { int o = a(4 + slot * 2); return o != 0 ? c(o + a) : null; }
  private int integer(int slot) { int o = a(4 + slot * 2); return o != 0 ? b.getInt(o + a) : 0; }

  public String getReferrer() { return string(0); }
  public String getSource() { return string(1); }
  public int getSecondaryDelay() { return integer(2); }
  public String getRegisterUrl() { return string(3); }
  public String getClientId() { return string(4); }
  public String getIdentifier() { return string(5); }
  public String getChannel() { return string(6); }
  public String getToken() { return string(7); }
  public String getUploadUrl() { return string(8); }
  public long getSpRate() { int o = a(22); return o != 0 ? b.getLong(o + a) : 0L; }
  public String getScheduleUrl() { return string(10); }
  public int getFlags() { return integer(11); }
}
