/*
 * Visits a ViewGroup's children by index, starting at 0 and ending at getChildCount() minus one.
 */
package com.adsdk.tracking.client.core;

import java.util.Iterator;

final class ChildViewIterator implements Iterator {
    private int index;
    private ChildViewIterable iterable;

    @Override
    public final Object next() {
        // The index starts at -1, so the first call pre-increments it to 0 and returns the first
        // child.
        ++this.index;
        return this.iterable.viewGroup.getChildAt(this.index);
    }

    private ChildViewIterator(ChildViewIterable iterable) {
        this.iterable = iterable;
        this.index = -1;
    }

    ChildViewIterator(ChildViewIterable iterable, byte unused) {
        this(iterable);
    }

    @Override
    public final boolean hasNext() {
        // The child count is read again on each call, so children added or removed during the walk
        // change where it stops.
        return this.index + 1 < this.iterable.viewGroup.getChildCount();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Not implemented. Under development.");
    }
}
