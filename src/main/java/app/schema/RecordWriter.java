package app.schema;

import com.google.a.a_2;
import com.google.a.b_2;

public final class RecordWriter extends b_2 {

  public static int createRecord(a_2 builder, int id, long lastUpdate) {
    // Two field slots are reserved, matching slots 0 and 1 written below.
    builder.f(2);
    // The long is added before the int, so the wider value is placed first.
    addLongField(builder, lastUpdate);
    addIntField(builder, id);
    return endObject(builder);
  }

  public static void addIntField(a_2 builder, int intField) { builder.c(0, intField, 0); }
  public static void addLongField(a_2 builder, long longField) { builder.a(1, longField, 0L); }
  public static int endObject(a_2 builder) { return builder.e(); }
}
