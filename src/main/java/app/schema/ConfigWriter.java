package app.schema;

import com.google.a.a_2;
import com.google.a.b_2;

public final class ConfigWriter extends b_2 {

  public static int createConfig(a_2 builder, int id, int type, int category, int flag, long lastUpdate) {
    // Five slots are reserved, one for each field added below, indexes 0 to 4.
    builder.f(5);
    // The fields are added in reverse slot order, starting with the eight-byte long.
    addLongField(builder, lastUpdate);
    addSlot3(builder, flag);
    addSlot2(builder, category);
    addSlot1(builder, type);
    addIntField(builder, id);
    return endObject(builder);
  }

  /**
   * The last argument is the default value, so a zero here may not be written.
   */
  public static void addIntField(a_2 builder, int intField) { builder.c(0, intField, 0); }
  public static void addSlot1(a_2 builder, int slot1) { builder.c(1, slot1, 0); }
  public static void addSlot2(a_2 builder, int slot2) { builder.c(2, slot2, 0); }
  public static void addSlot3(a_2 builder, int slot3) { builder.c(3, slot3, 0); }
  public static void addLongField(a_2 builder, long longField) { builder.a(4, longField, 0L); }
  public static int endObject(a_2 builder) { return builder.e(); }
}
