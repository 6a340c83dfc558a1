package org.welmero.protocol.flat.tables;

import com.google.a.a_2;

/**
 * The module config request: slots 0 header (the device report), 1 modules, each a table of
 * 0 name, 1 version (long) and 2 interval (int).
 */
public final class ModuleRequestTable {
  public static int createModuleRequest(a_2 builder, int header, int modules) {
    builder.f(2);
    builder.addOffset(1, modules, 0);
    builder.addOffset(0, header, 0);
    return builder.e();
  }

  public static int createModule(a_2 builder, int name, long version, int interval) {
    builder.f(3);
    builder.a(1, version, 0L);
    builder.c(2, interval, 0);
    builder.addOffset(0, name, 0);
    return builder.e();
  }

  public static int createModulesVector(a_2 builder, int[] modules) { return builder.createVectorOfTables(modules); }
}
