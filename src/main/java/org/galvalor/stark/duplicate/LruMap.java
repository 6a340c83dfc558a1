/*
 * LinkedHashMap kept in access order that drops its least recently read or written entry once a
 * put pushes size past maxSize.
 */
package org.galvalor.stark.duplicate;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruMap<K, V> extends LinkedHashMap<K, V> {

    private int maxSize;

    /**
     * 基于 LinkedHashMap 实现的 Lru 缓存队列
     * accessOrder = true，就可以让每次的元素 get 操作之后，挪到队尾，队头就永远是最远未被访问的元素
     * 当size超过maxSize大小的时候，删除队头的元素。
     */
    public LruMap(int maxSize) {
        super(maxSize, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Example with maxSize 100: the 101st distinct key drops the eldest entry.
        return size() > maxSize;
    }
}
