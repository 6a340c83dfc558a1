package org.bridevo.datacache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompressedDataLoaderTest {

  private final Context context = RuntimeEnvironment.getApplication();

  private void write(String name, int version, byte[] plain, long crc) throws Exception {
    Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
    deflater.setInput(plain);
    deflater.finish();
    byte[] packed = new byte[256];
    int size = deflater.deflate(packed);
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(context.getFileStreamPath(name)))) {
      out.writeByte(2);
      out.writeInt(version);
      out.writeShort(plain.length);
      out.writeInt((int) crc);
      out.write(packed, 0, size);
    }
  }

  @Test
  public void readsTheInflatedPayloadAndRefusesABadChecksum() throws Exception {
    byte[] plain = "data file".getBytes(StandardCharsets.UTF_8);
    CRC32 crc = new CRC32();
    crc.update(plain);
    write("c_f.p2", 7, plain, crc.getValue());
    ByteBuffer buffer = CompressedDataLoader.readCompressed(context, "c_f.p2");
    assertEquals("data file", new String(buffer.array(), StandardCharsets.UTF_8));
    assertEquals(7, CompressedDataLoader.getVersion(context, "c_f.p2"));

    write("z_p_f.p2", 1, plain, crc.getValue() + 1);
    assertNull(CompressedDataLoader.readCompressed(context, "z_p_f.p2"));
  }

  @Test
  public void writerMakesAFileTheLoaderReadsBack() throws Exception {
    byte[] plain = "update queue entry".getBytes(StandardCharsets.UTF_8);
    java.io.File file = context.getFileStreamPath("entry.p2");
    new CompressedDataWriter(file).withData(plain, 0, plain.length).write();
    assertEquals("update queue entry",
        new String(CompressedDataLoader.readCompressedFile(file).array(), StandardCharsets.UTF_8));
  }
}
