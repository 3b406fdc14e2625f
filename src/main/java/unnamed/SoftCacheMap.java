package unnamed;

import co.fendavio.util.SimpleCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SimpleCache's map when it does not wrap the values: holds each value through a SoftReference
 * itself (a value the collector cleared reads as missing) and at most maxCapacity entries, the
 * least recently used dropped first.
 */
public class SoftCacheMap<K, V> {
    final SimpleCache cache;
    private final LinkedHashMap<K, SoftReference<V>> map;

    public SoftCacheMap(SimpleCache cache, int initialCapacity, final int maxCapacity, float loadFactor) {
        this.cache = cache;
        this.map = new LinkedHashMap<K, SoftReference<V>>(initialCapacity, loadFactor, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, SoftReference<V>> eldest) {
                return size() > maxCapacity;
            }
        };
    }

    private static <V> V unwrap(SoftReference<V> ref) {
        return ref != null ? ref.get() : null;
    }

    public V get(Object key) {
        SoftReference<V> ref = map.get(key);
        V value = unwrap(ref);
        if (ref != null && value == null) {
            map.remove(key);
        }
        return value;
    }

    public V put(K key, V value) {
        return unwrap(map.put(key, new SoftReference<V>(value)));
    }

    public V remove(Object key) {
        return unwrap(map.remove(key));
    }

    public void clear() {
        map.clear();
    }
}
