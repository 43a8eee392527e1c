/*
 * Map whose key lookups go through an IHasher. Each call wraps the key in an HKey whose hashCode
 * and equals delegate to the hasher, and the wrapped keys live in a backing map. entrySet unwraps
 * them again through one lazily built view that reads and writes the backing map, so removals and
 * setValue made through it reach the map. theHashSet is built on this class.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * HashMap whose keys are hashed and compared by an IHasher instead of hashCode and equals.
 */
public class theHashMap<K, V> extends AbstractMap<K, V> implements Serializable {

    static final long serialVersionUID = 1L;

    /**
     * Wraps a key so that the backing map hashes and compares it through the hasher. The hash is
     * not cached, so a deserialized map rehashes identity-hashed keys.
     */
    static final class HKey implements Serializable {
        static final long serialVersionUID = 1L;
        final Object d_obj;
        final IHasher d_hasher;

        HKey(Object obj, IHasher hasher) {
            d_obj = obj;
            d_hasher = hasher;
        }

        public int hashCode() {
            // Keys the hasher calls equal must hash alike, or the backing map puts them in
            // different buckets and never compares them.
            return d_hasher.hash(d_obj);
        }

        @SuppressWarnings("unchecked")
        public boolean equals(Object o) {
            // The backing map compares the looked-up key with the stored one; the stored key
            // goes first to the hasher.
            return o instanceof HKey && d_hasher.equal(((HKey)o).d_obj, d_obj);
        }
    }

    private final IHasher<? super K> d_hasher;
    private final Map<HKey, V> d_map;
    /**
     * Built on first use by entrySet; being transient, a deserialized map builds it anew.
     */
    private transient Set<Map.Entry<K, V>> d_entries;

    public theHashMap(IHasher<? super K> hasher) {
        this(new HashMap<HKey, V>(), hasher);
    }

    public theHashMap(int initialCapacity, IHasher<? super K> hasher) {
        this(new HashMap<HKey, V>(initialCapacity), hasher);
    }

    public theHashMap(int initialCapacity, float loadFactor, IHasher<? super K> hasher) {
        this(new HashMap<HKey, V>(initialCapacity, loadFactor), hasher);
    }

    /**
     * The backing map is used as given, not copied; the public constructors pass a fresh HashMap.
     */
    theHashMap(Map<HKey, V> backing, IHasher<? super K> hasher) {
        d_hasher = hasher;
        d_map = backing;
    }

    /**
     * A fresh wrapper per call; on a put of a new key it becomes the stored key, while for a key
     * already present the backing HashMap keeps its old wrapper.
     */
    private HKey key(Object k) {
        return new HKey(k, d_hasher);
    }

    @Override
    public V get(Object k) {
        // Keys match by the hasher, so with PtrHasher an equal but distinct object finds nothing.
        return d_map.get(key(k));
    }

    @Override
    public boolean containsKey(Object k) {
        return d_map.containsKey(key(k));
    }

    @Override
    public V put(K k, V v) {
        // Returns the previous value, or null when the key was absent or its previous value was
        // null.
        return d_map.put(key(k), v);
    }

    @Override
    public V remove(Object k) {
        return d_map.remove(key(k));
    }

    @Override
    public int size() {
        return d_map.size();
    }

    @Override
    public void clear() {
        d_map.clear();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        if (d_entries == null) {
            d_entries = new AbstractSet<Map.Entry<K, V>>() {
                public Iterator<Map.Entry<K, V>> iterator() {
                    final Iterator<Map.Entry<HKey, V>> it = d_map.entrySet().iterator();
                    return new Iterator<Map.Entry<K, V>>() {
                        public boolean hasNext() {
                            return it.hasNext();
                        }

                        @SuppressWarnings("unchecked")
                        public Map.Entry<K, V> next() {
                            final Map.Entry<HKey, V> e = it.next();
                            // Unwraps the stored key; the cast is unchecked because HKey holds an
                            // Object.
                            return new AbstractMap.SimpleEntry<K, V>((K)e.getKey().d_obj, e.getValue()) {
                                public V setValue(V v) {
                                    // Updates both this entry copy and the backing entry, so the
                                    // change is seen through the map as well as the entry; the
                                    // backing entry gives the old value.
                                    super.setValue(v);
                                    return e.setValue(v);
                                }
                            };
                        }

                        public void remove() {
                            // Removes from the backing map, so iterator removal through the view
                            // and through keySet works.
                            it.remove();
                        }
                    };
                }

                // Size and clear go straight to the backing map; other AbstractSet methods such as
                // contains fall back to iterating.
                public int size() {
                    return d_map.size();
                }

                public void clear() {
                    d_map.clear();
                }
            };
        }
        return d_entries;
    }
}
