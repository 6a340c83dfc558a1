package org.welmero.protocol.flat.tables;

import com.google.a.a_2;

/**
 * The update list request: slots 0 header (the device report), 1 the token of the last list.
 */
public final class UpdateRequestTable {
  public static int createUpdateRequest(a_2 builder, int header, int token) {
    builder.f(2);
    builder.addOffset(1, token, 0);
    builder.addOffset(0, header, 0);
    return builder.e();
  }
}
