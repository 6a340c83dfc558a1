package app.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.a.a_2;

@RunWith(RobolectricTestRunner.class)
public class SchemaTablesTest {

  @Test
  public void configTableReadsWhatTheBuilderWrote() {
    a_2 builder = new a_2(0);
    int name = builder.a("remote");
    builder.f(2);
    builder.addOffset(0, name, 0);
    builder.c(1, 42, 0);
    builder.h(builder.e());

    ConfigTable config = ConfigTable.getRootAsConfig(builder.f());
    assertEquals("remote", config.getName());
    assertEquals(42, config.getCount());
    assertNull(config.getTitle());
  }

  @Test
  public void itemTableReadsItsEntriesAndTheirNames() {
    a_2 builder = new a_2(0);
    int itemName = builder.a("item-name");
    int label = builder.a("label");
    int value = builder.a("value");
    builder.f(3);
    builder.addOffset(0, itemName, 0);
    builder.addOffset(1, label, 0);
    builder.addOffset(2, value, 0);
    int nameTable = builder.e();
    int[] names = {nameTable};
    builder.a(4, names.length, 4);
    for (int i = names.length - 1; i >= 0; i--) builder.addOffset(names[i]);
    int items = builder.b();
    int entryName = builder.a("entry");
    builder.f(4);
    builder.a(1, 1234567890123L, 0L);
    builder.addOffset(0, entryName, 0);
    builder.c(2, 7, 0);
    builder.addOffset(3, items, 0);
    int entry = builder.e();
    builder.a(4, 1, 4);
    builder.addOffset(entry);
    int entries = builder.b();
    int item = builder.a("item");
    builder.f(3);
    builder.addOffset(0, item, 0);
    builder.c(1, 1, 0);
    builder.addOffset(2, entries, 0);
    builder.h(builder.e());

    ByteBuffer bb = builder.f();
    ItemTable table = new ItemTable();
    table.b = bb;
    table.a = bb.getInt(bb.position()) + bb.position();
    assertEquals("item", table.getName());
    assertEquals(1, table.getEntriesLength());
    assertEquals(0, table.getHandlesLength());
    EntryTable read = table.getEntry(0);
    assertEquals("entry", read.getName());
    assertEquals(1234567890123L, read.getStamp());
    assertEquals(7, read.getSize());
    assertEquals(1, read.getItemsLength());
    NameTable readName = read.getItem(0);
    assertEquals("item-name", readName.getName());
    assertEquals("label", readName.getLabel());
    assertEquals("value", readName.getValue());
  }
}
