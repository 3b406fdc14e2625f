package unnamed;

import co.fendavio.util.SimpleCache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SimpleCache's map when it wraps the values itself: a map that holds at most maxCapacity
 * entries and drops the least recently used one beyond that.
 */
public class StrongCacheMap<K, V> extends LinkedHashMap<K, V> {
    final SimpleCache cache;
    final int maxCapacity;

    public StrongCacheMap(SimpleCache cache, int initialCapacity, int maxCapacity, float loadFactor) {
        super(initialCapacity, loadFactor, true);
        this.cache = cache;
        this.maxCapacity = maxCapacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxCapacity;
    }
}
