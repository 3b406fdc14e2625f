/*
 * A generic cache backed by exactly one of two maps, chosen at construction; which field is
 * non-null decides every operation.
 */
package co.fendavio.util;

import java.lang.ref.SoftReference;

import unnamed.SoftCacheMap;
import unnamed.StrongCacheMap;

public class SimpleCache<K, V> {
    /**
     * strongTable holds each value wrapped in a SoftReference, which get, put and remove unwrap,
     * while softTable holds values directly. Both fields are final and exactly one is null.
     */
    private final StrongCacheMap strongTable;
    private final SoftCacheMap softTable;

    /**
     * Null for a missing entry or one whose referent has been cleared, so callers cannot tell the
     * two apart.
     */
    private static <V> V unwrap(SoftReference<V> ref) {
        return (ref != null) ? ref.get() : null;
    }

    public V get(Object key){
        return (strongTable != null) ? (V) unwrap((SoftReference) strongTable.get(key)) : (V) this.softTable.get(key);
    }

    public V put(K key, V value){
        return (strongTable != null) ? (V) unwrap((SoftReference) strongTable.put(key, new SoftReference<V>(value))) : (V) this.softTable.put(key, value);
    }

    public void clear(){
        if(strongTable != null) strongTable.clear();
        else this.softTable.clear();
    }

    public SimpleCache(int initialCapacity, int maxCapacity, float loadFactor, boolean softReference) {
        if(softReference) {
            this.softTable = new SoftCacheMap(this, initialCapacity, maxCapacity, loadFactor);
            this.strongTable = null;
        } else {
            this.softTable = null;
            this.strongTable = new StrongCacheMap(this, initialCapacity, maxCapacity, loadFactor);
        }
    }

    public V remove(K key){
        V value = null;
        if(strongTable != null) value = (V) unwrap((SoftReference) strongTable.remove(key));
        else value = (V) this.softTable.remove(key);

        return value;
    }
}
