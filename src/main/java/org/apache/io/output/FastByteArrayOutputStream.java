/*
 * An in-memory byte sink that grows by adding new arrays rather than copying into one larger
 * array. buffers keeps the arrays in write order, and currentBuffer is the one being filled.
 * filledBytes is the total length of the arrays before it and count is the number of bytes
 * written, so count - filledBytes is the write position inside currentBuffer. Both write methods
 * call addBuffer when the current array is full, and toByteArray joins the arrays.
 */
package org.apache.io.output;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class FastByteArrayOutputStream extends OutputStream {
    private static final byte[] EMPTY_BYTES;
    private final List<byte[]> buffers;
    private byte[] currentBuffer;
    private int currentIndex;
    private boolean growable;
    private int filledBytes;
    private int count;

    static {
        EMPTY_BYTES = new byte[0];
    }

    public FastByteArrayOutputStream(int initialSize) {
        super();
        this.buffers = new ArrayList<byte[]>();
        this.growable = true;
        // A zero initial size is allowed: write(int) on that empty first array calls addBuffer(1),
        // which adds a one-byte array.
        if(initialSize >= 0) {
            synchronized(this) {
                this.addBuffer(initialSize);
                return;
            }
        }

        throw new IllegalArgumentException("Negative initial size: " + initialSize);
    }

    public FastByteArrayOutputStream() {
        this(1024);
    }

    private void addBuffer(int size) {
        if(this.currentIndex < this.buffers.size() - 1) {
            this.filledBytes += this.currentBuffer.length;
            ++this.currentIndex;
            this.currentBuffer = this.buffers.get(this.currentIndex);
        }
        else {
            if(this.currentBuffer == null) {
                this.filledBytes = 0;
            }
            else {
                // The new array is at least double the current one: with a 1024-byte first array
                // and a 1500-byte write, size is max(2048, 1500 - 0) = 2048, and filledBytes
                // becomes 1024.
                size = Math.max(this.currentBuffer.length << 1, size - this.filledBytes);
                this.filledBytes += this.currentBuffer.length;
            }

            ++this.currentIndex;
            this.currentBuffer = new byte[size];
            this.buffers.add(this.currentBuffer);
        }
    }

    @Override
    public void write(byte[] bytes, int offset, int length) {
        // The last test catches int overflow of offset + length, which could otherwise wrap to a
        // negative sum and pass the bound check.
        if(offset >= 0 && offset <= bytes.length && length >= 0 && (offset + length) <= bytes.length && (offset + length) >= 0) {
            if(length == 0) {
                return;
            }

            synchronized(this) {
                int neededSize = this.count + length;
                int remaining = length;
                int al = 0;
                int inBufferPos = this.count - this.filledBytes;
                while(remaining > 0) {
                    // Copies as much as fits in the current array; the source index offset +
                    // length - remaining moves forward by each chunk copied.
                    al = Math.min(remaining, this.currentBuffer.length - inBufferPos);
                    System.arraycopy(bytes, offset + length - remaining, this.currentBuffer, inBufferPos, al);
                    remaining -= al;
                    if(remaining > 0) {
                        this.addBuffer(neededSize);
                        inBufferPos = 0;
                    }
                }

                this.count = neededSize;
                return;
            }
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public synchronized void write(int value) {
        int inBufferPos = this.count - this.filledBytes;
        if(inBufferPos == this.currentBuffer.length) {
            this.addBuffer(this.count + 1);
            inBufferPos = 0;
        }

        this.currentBuffer[inBufferPos] = ((byte)value);
        ++this.count;
    }

    public synchronized byte[] toByteArray() {
        int remaining = this.count;
        if(remaining == 0) {
            return FastByteArrayOutputStream.EMPTY_BYTES;
        }

        byte[] newbuf = new byte[remaining];
        int pos = 0;
        for (byte[] buf : buffers) {
            // Every array before the current one is full, so taking min(buf.length, remaining)
            // from each in order leaves only the last one partly copied.
            int c = Math.min(buf.length, remaining);
            System.arraycopy(buf, 0, newbuf, pos, c);
            pos += c;
            remaining -= c;
            if (remaining == 0) {
                break;
            }
        }

        return newbuf;
    }

    @Override
    @Deprecated
    public String toString() {
        // Decodes with the platform default charset, so the same bytes can give different text on
        // different systems.
        return new String(this.toByteArray(), Charset.defaultCharset());
    }

    @Override
    public void close() {
    }
}
