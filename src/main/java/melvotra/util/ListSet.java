/*
 * A Set kept as an ArrayList in insertion order, where an IHasher rather than equals and hashCode
 * decides equality and hashing. Every lookup, add and remove is a linear scan. add refuses an
 * element the hasher calls equal to one already held, so no two stored elements are equal under
 * it. JavaHasher is used unless another hasher is given.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Set-like class with following differences:
 * <ul>
 * <li>Stores its elements in a List
 * <li>Implements Serializable
 * <li>Uses IHasher for element equality and hashing
 * </ul>
 * @param <T> Type of objects in the set 
 */
public class ListSet<T> extends AbstractSet<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    private final IHasher<T> d_hasher;
    private final List<T> d_elements;

    public ListSet() {
        this(new JavaHasher<T>());
    }

    public ListSet(int initialCapacity) {
        this(initialCapacity, new JavaHasher<T>());
    }

    /**
     * Equal elements among the arguments are kept once.
     */
    public ListSet(T... t) {
        this(new JavaHasher<T>(), t);
    }

    public ListSet(Collection<? extends T> c) {
        this(new JavaHasher<T>(), c);
    }

    public ListSet(IHasher<T> hasher) {
        d_elements = new ArrayList<T>();
        d_hasher = hasher;
    }

    public ListSet(int initialCapacity, IHasher<T> hasher) {
        d_elements = new ArrayList<T>(initialCapacity);
        d_hasher = hasher;
    }

    public ListSet(IHasher<T> hasher, T... t) {
        this(hasher, Arrays.asList(t));
    }

    /**
     * Adds through add, so duplicates in c are dropped: [a, b, a] stores [a, b]. c.size() is read
     * first, so c must not be null.
     */
    public ListSet(IHasher<T> hasher, Collection<? extends T> c) {
        d_elements = new ArrayList<T>(c.size());
        d_hasher = hasher;
        for (T element : c) {
            add(element);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof Set)) {
            return false;
        }

        Set set = (Set)o;

        // With equal sizes, the sets are equal when each own element is matched, under this set's
        // hasher, by some element of o. The check takes time proportional to the product of the
        // sizes.
        if (size() != set.size()) {
            return false;
        }

        for (T element_1 : d_elements) {
            boolean found = false;

            for (Object element_2 : set) {
                if (d_hasher.equal(element_1, element_2)) {
                    found = true;
                    break;
                }
            }
            
            if (!found) return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // A sum of hasher hashes, so the result does not depend on element order.
        int code = 0;

        for (T element : d_elements) {
            code += d_hasher.hash(element);
        }

        return code;
    }

    @Override
    public boolean add(T object) {
        if (!contains(object)) {
            return d_elements.add(object);
        }
        
        return false;
    }

    @Override
    public boolean remove(Object o) {
        // Stops at the first match, which is enough because add keeps at most one equal element.
        for (int i=0; i<d_elements.size(); i++) {
            T element = d_elements.get(i);
            if (d_hasher.equal(element, o)) {
                d_elements.remove(i);
                return true; 
            }
        }
        
        return false;
    }

    @Override
    public boolean contains(Object o) {
        for (T element : d_elements) {
            if (d_hasher.equal(element, o)) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public void clear() {
        d_elements.clear();
    }

    @Override
    public Object[] toArray() {
        return d_elements.toArray();
    }

    @Override
    public <T2> T2[] toArray(T2[] array) {
        return d_elements.toArray(array);
    }
    
    @Override
    public Iterator<T> iterator() {
        // Returns the list's own iterator, so its remove deletes from the set directly.
        return d_elements.iterator();
    }
    
    @Override
    public int size() {
        return d_elements.size();
    }
    
}
