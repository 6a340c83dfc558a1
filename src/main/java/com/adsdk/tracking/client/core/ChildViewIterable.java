/*
 * Wraps a ViewGroup so that its direct children can be walked with a for-each loop, using
 * ChildViewIterator to step through them by index.
 */
package com.adsdk.tracking.client.core;

import android.view.ViewGroup;

import java.util.Iterator;

final class ChildViewIterable implements Iterable {
    final ViewGroup viewGroup;

    private ChildViewIterable(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    ChildViewIterable(ViewGroup viewGroup, byte unused) {
        this(viewGroup);
    }

    @Override
    public final Iterator iterator() {
        return new ChildViewIterator(this, (byte) 0);
    }
}
