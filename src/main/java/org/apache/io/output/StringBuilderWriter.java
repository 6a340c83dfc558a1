/*
 * A Writer that collects everything in one StringBuilder, whose text toString returns. There is no
 * locking, so one instance must not be written from several threads at once. Null strings and char
 * arrays passed to write are ignored, while each append passes its argument straight to the
 * builder. close and flush do nothing, so the text stays readable and writable after close.
 */
package org.apache.io.output;

import java.io.Serializable;
import java.io.Writer;

public class StringBuilderWriter extends Writer implements Serializable {
    private final StringBuilder builder;

    public StringBuilderWriter() {
        super();
        this.builder = new StringBuilder();
    }

    public StringBuilderWriter(int capacity) {
        super();
        this.builder = new StringBuilder(capacity);
    }

    @Override
    public Writer append(char value) {
        this.builder.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value) {
        this.builder.append(value);
        return this;
    }

    @Override
    public Writer append(CharSequence value, int start, int end) {
        this.builder.append(value, start, end);
        return this;
    }

    @Override
    public void write(String value) {
        if(value != null) {
            this.builder.append(value);
        }
    }

    @Override
    public void write(char[] value, int offset, int length) {
        if(value != null) {
            this.builder.append(value, offset, length);
        }
    }

    @Override
    public String toString() {
        return this.builder.toString();
    }

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }
}
