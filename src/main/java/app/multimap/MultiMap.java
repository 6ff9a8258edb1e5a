/*
 * Interface for a map from each key to a collection of values, exposed through asMap as a Map of
 * collections.
 */
package app.multimap;

import java.util.Collection;
import java.util.Map;

/**
 * 多值映射是一种键对应多个值的映射
 */
public interface MultiMap<K, V> {
    Map<K, Collection<V>> asMap();
}
