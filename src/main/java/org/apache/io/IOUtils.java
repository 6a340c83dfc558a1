/*
 * Static helpers for closing resources without exceptions, copying streams and reading exact byte
 * counts. toByteArray, copy, copyLarge and copyWithBuffer all end in the single read-write loop of
 * copyUsing, and readFully builds on read. No method here closes or flushes the streams it is
 * given. The static block sets the separator constants once, at class load.
 */
package org.apache.io;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;

import org.apache.io.output.FastByteArrayOutputStream;
import org.apache.io.output.StringBuilderWriter;

public class IOUtils {
    public static final char FILE_SEPARATOR;

    public static final String LINE_SEPARATOR;

    static {
        StringBuilderWriter buffer;
        FILE_SEPARATOR = File.separatorChar;
        buffer = new StringBuilderWriter(4);
        // PrintWriter.println writes the platform line separator, so printing one into an
        // in-memory buffer captures it; a capacity of 4 covers one- or two-character separators,
        // and toString is read before close.
        PrintWriter writer = new PrintWriter(buffer);
        writer.println();
        LINE_SEPARATOR = buffer.toString();
        writer.close();
    }

    public IOUtils() {
        super();
    }

    public static void closeQuietly(Reader reader) {
        // The cast is needed: without it this call would resolve to this same Reader overload and
        // recurse forever; the same holds for the two stream overloads below.
        IOUtils.closeQuietly(((Closeable)reader));
    }

    public static void closeQuietly(InputStream stream) {
        IOUtils.closeQuietly(((Closeable)stream));
    }

    public static void closeQuietly(OutputStream stream) {
        IOUtils.closeQuietly(((Closeable)stream));
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument does nothing, and an IOException from close is dropped, so callers
        // cannot tell whether the close succeeded.
        if(closeable != null) {
            try {
                closeable.close();
            }
            catch(IOException ignored) {
            }
        }
    }

    public static void closeQuietly(Closeable... closeableArray) {
        if (closeableArray == null) {
            return;
        }
        for (Closeable closeable : closeableArray) {
            IOUtils.closeQuietly(closeable);
        }
    }

    public static byte[] toByteArray(InputStream input) throws IOException {
        FastByteArrayOutputStream output = new FastByteArrayOutputStream();
        IOUtils.copy(input, output);
        return output.toByteArray();
    }

    public static int copy(InputStream input, OutputStream output) throws IOException {
        long count = IOUtils.copyLarge(input, output);
        // A copy longer than Integer.MAX_VALUE bytes still runs to the end, but its count does not
        // fit an int, so -1 is returned instead.
        if(count > 2147483647) {
            return -1;
        }
        return ((int)count);
    }

    public static long copyWithBuffer(InputStream input, OutputStream output, int bufferSize) throws IOException {
        return IOUtils.copyUsing(input, output, new byte[bufferSize]);
    }

    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        return IOUtils.copyWithBuffer(input, output, 4096);
    }

    public static long copyUsing(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        long count;
        int n;
        for(count = 0; true; count += ((long)n)) {
            n = input.read(buffer);
            if (-1 == n) {
                break;
            }
            output.write(buffer, 0, n);
        }
        return count;
    }

    public static int read(InputStream input, byte[] b, int offset, int length) throws IOException {
        int n;
        if(length < 0) {
            throw new IllegalArgumentException("Length must not be negative: " + length);
        }

        int remaining = length;

        // Each read starts at the first unfilled slot: with length 10, a first read of 4 leaves
        // remaining at 6, so the next read starts at offset + 4 and asks for 6 bytes; a length of
        // 0 skips the loop and returns 0.
        for(; remaining > 0; remaining -= n) {
            n = input.read(b, offset + length - remaining, remaining);
            if(-1 == n) {
                break;
            }
        }

        return length - remaining;
    }

    public static void readFully(InputStream input, byte[] buffer, int offset, int length) throws IOException {
        int actual = IOUtils.read(input, buffer, offset, length);
        if(actual != length) {
            throw new EOFException("Length to read: " + length + " actual: " + actual);
        }
    }

    public static void readFully(InputStream input, byte[] buffer) throws IOException {
        IOUtils.readFully(input, buffer, 0, buffer.length);
    }
}
