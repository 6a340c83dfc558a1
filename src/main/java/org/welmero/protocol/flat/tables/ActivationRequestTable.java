package org.welmero.protocol.flat.tables;

import com.google.a.a_2;

/**
 * The activation request: slots 0 header (the device report), 1 from, 2 referrer.
 */
public final class ActivationRequestTable {
  public static int createActivationRequest(a_2 builder, int header, int from, int referrer) {
    builder.f(3);
    builder.addOffset(2, referrer, 0);
    builder.addOffset(1, from, 0);
    builder.addOffset(0, header, 0);
    return builder.e();
  }
}
