package app.schema;

import java.nio.ByteBuffer;

import com.google.a.b_2;

public final class NameTable extends b_2 {
 
  public NameTable init(int _i, ByteBuffer _bb) {
    a = _i;
    // The offset points at this table's start inside the buffer, and every field read below is
    // relative to it.
    this.b = _bb;
    return this;
  }

  public String getName() {
    // A field offset of zero means the field is absent, so the getter returns null.
    int o = a(4);
    return o != 0 ? c(o + a) : null;
  }

  public String getLabel() {
    int o = a(6);
    return o != 0 ? c(o + a) : null;
  }

  public String getValue() {
    int o = a(8);
    return o != 0 ? c(o + a) : null;
  }
      
}
