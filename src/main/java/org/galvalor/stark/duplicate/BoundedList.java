/*
 * ArrayList that holds at most maxSize elements by dropping the one at index 0 before adding when
 * it is full, and prints its elements separated by commas.
 */
package org.galvalor.stark.duplicate;

import java.util.ArrayList;

public class BoundedList<E> extends ArrayList<E> {
    private int maxSize;

    /**
     * 带有元素个数限制的 ArrayList
     * 当ArrayList 的 size 达到最大个数时再添加，自动删除 index 为 0 的元素
     */
    public BoundedList(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public boolean add(E element) {
        // Only this single-element add applies the limit. Example with maxSize 3: [1, 2, 3] plus 4
        // becomes [2, 3, 4].
        if (size() == maxSize) {
            remove(0);
        }

        super.add(element);
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The loop stops before the last element so that element is appended without a trailing
        // separator; null elements before it are skipped.
        for (int i = 0; i < size() - 1; i++) {
            if (get(i) != null) {
                sb.append(get(i).toString());
                sb.append(", ");
            }
        }
        if (size() > 0) {
            sb.append(get(size() - 1).toString());
        }

        return sb.toString();
    }
}
