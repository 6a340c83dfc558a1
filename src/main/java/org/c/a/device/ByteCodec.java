package org.c.a.device;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Stored bytes: encode and decode are the nibble swap (its own inverse); deflate is raw, as
 * CompressedDataLoader inflates with Inflater(true).
 */
public class ByteCodec {

    public static byte[] encode(byte[] data) {
        return NibbleSwapper.swapNibbles(data);
    }

    public static byte[] decode(byte[] data) {
        return NibbleSwapper.swapNibbles(data);
    }

    public static byte[] deflate(byte[] data, int offset, int length) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
        try {
            deflater.setInput(data, offset, length);
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                out.write(buf, 0, deflater.deflate(buf));
            }
            return out.toByteArray();
        } finally {
            deflater.end();
        }
    }
}
