package org.welmero.protocol.flat.tables;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A dimension of the register request: slots 0 name, 1 value.
 */
public final class DimensionEntry {
  public static int createDimensionEntry(FlatBufferBuilder builder, int name, int value) {
    builder.startTable(2);
    builder.addOffset(1, value, 0);
    builder.addOffset(0, name, 0);
    return builder.endTable();
  }
}
