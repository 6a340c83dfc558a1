package org.quaroro.client.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keys the compressed body by its version. The format is not given, so this is the plainest keying
 * that inverts itself: each byte XOR the version byte. compress.CompressedInputStream undoes it.
 */
public class KeyedOutputStream extends FilterOutputStream {

    private final byte version;

    public KeyedOutputStream(OutputStream out, byte version) {
        super(out);
        this.version = version;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b ^ version);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        byte[] keyed = new byte[len];
        for (int i = 0; i < len; i++) keyed[i] = (byte) (b[off + i] ^ version);
        out.write(keyed, 0, len);
    }
}
