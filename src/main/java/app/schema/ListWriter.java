package app.schema;

import com.google.a.a_2;
import com.google.a.b_2;

public final class ListWriter extends b_2 {

  public static int createPair(a_2 builder, int id, int data) {
    // Two slots are reserved, one for the id and one for the data.
    builder.f(2);
    addSlot1(builder, data);
    addSlot0(builder, id);
    return endObject(builder);
  }

  public static void addSlot0(a_2 builder, int slot0) { builder.c(0, slot0, 0); }
  public static void addSlot1(a_2 builder, int slot1) { builder.c(1, slot1, 0); }
  /**
   * Elements are pushed from last to first, so index 0 ends up first when read.
   */
  public static int createIntVector(a_2 builder, int[] data) { builder.a(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.e(data[i]); return builder.b(); }
  public static int endObject(a_2 builder) { return builder.e(); }
}
