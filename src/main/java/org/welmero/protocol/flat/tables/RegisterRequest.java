package org.welmero.protocol.flat.tables;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * The register request: slots 0 header (the device report), 1 time (long), 2 flags (int),
 * 3 dimensions (DimensionEntry), 4 device id, 5 extras (KeyValuePair).
 */
public final class RegisterRequest {
  public static int createRegisterRequest(FlatBufferBuilder builder, int header, long time, int flags, int dimensions, int deviceId, int extras) {
    builder.startTable(6);
    builder.addLong(1, time, 0L);
    builder.addOffset(5, extras, 0);
    builder.addOffset(4, deviceId, 0);
    builder.addOffset(3, dimensions, 0);
    builder.addInt(2, flags, 0);
    builder.addOffset(0, header, 0);
    return builder.endTable();
  }

  public static int createDimensionsVector(FlatBufferBuilder builder, int[] data) { return builder.createVectorOfTables(data); }

  public static int createExtrasVector(FlatBufferBuilder builder, int[] data) { return builder.createVectorOfTables(data); }

  public static void finishRegisterRequestBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
