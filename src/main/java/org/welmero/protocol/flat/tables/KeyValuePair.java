package org.welmero.protocol.flat.tables;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * An extra parameter of the register request: slots 0 key, 1 value.
 */
public final class KeyValuePair {
  public static int createKeyValuePair(FlatBufferBuilder builder, int key, int value) {
    builder.startTable(2);
    builder.addOffset(1, value, 0);
    builder.addOffset(0, key, 0);
    return builder.endTable();
  }
}
