package org.quaroro.client.compress;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * The inverse of io.KeyedOutputStream under a raw deflate: un-keys each byte (XOR the version
 * byte), then inflates.
 */
public class CompressedInputStream extends InflaterInputStream {

    public CompressedInputStream(InputStream in, final byte version) {
        super(new FilterInputStream(in) {
            @Override
            public int read() throws IOException {
                int b = super.read();
                return b < 0 ? b : (b ^ version) & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                for (int i = 0; i < n; i++) b[off + i] ^= version;
                return n;
            }
        }, new Inflater(true));
    }

    @Override
    public void close() throws IOException {
        super.close();
        inf.end();
    }
}
