/*
 * Declares a keyed store of Closeable values, each put with a size, supporting lookup, eviction,
 * removal and clearing.
 */
package app.cache2;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;

public interface Cache<K, V extends Closeable> {
    void evict(K key);

    Collection<V> values();

    void clear() throws IOException;

    void put(K key, V value, long size);

    V get(K key);

    V remove(K key) throws IOException;
}
