/*
 * Set of elements matched by an IHasher, kept as the keys of a theHashMap where add maps each to
 * Boolean.TRUE. Every operation forwards to that map, and iteration walks its key set, so order
 * and iterator removal follow theHashMap.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

/**
 * HashSet whose elements are hashed and compared by an IHasher instead of hashCode and equals.
 */
public class theHashSet<T> extends AbstractSet<T> implements Serializable {

    static final long serialVersionUID = 1L;

    private final theHashMap<T, Boolean> d_map;

    public theHashSet(IHasher<? super T> hasher) {
        this(new theHashMap<T, Boolean>(hasher));
    }

    public theHashSet(int initialCapacity, IHasher<? super T> hasher) {
        this(new theHashMap<T, Boolean>(initialCapacity, hasher));
    }

    public theHashSet(int initialCapacity, float loadFactor, IHasher<? super T> hasher) {
        this(new theHashMap<T, Boolean>(initialCapacity, loadFactor, hasher));
    }

    public theHashSet(IHasher<? super T> hasher, Collection<? extends T> c) {
        this(hasher);
        // Adds in the collection's order; a later element the hasher calls equal to an earlier one
        // is dropped.
        addAll(c);
    }

    theHashSet(theHashMap<T, Boolean> map) {
        d_map = map;
    }

    @Override
    public boolean add(T o) {
        // add stores only Boolean.TRUE, so a null result means the element was new; a repeat keeps
        // the first stored element and returns false.
        return d_map.put(o, Boolean.TRUE) == null;
    }

    @Override
    public boolean remove(Object o) {
        // A non-null removed value means the element was present.
        return d_map.remove(o) != null;
    }

    @Override
    public boolean contains(Object o) {
        return d_map.containsKey(o);
    }

    @Override
    public void clear() {
        d_map.clear();
    }

    @Override
    public Iterator<T> iterator() {
        return d_map.keySet().iterator();
    }

    @Override
    public int size() {
        return d_map.size();
    }
}
