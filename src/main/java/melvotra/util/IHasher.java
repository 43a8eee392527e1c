package melvotra.util;

/**
 * Hasher interface for ListSet
 */
public interface IHasher<T> {
    /**
     * Objects that are equal must give the same hash.
     */
    int hash(Object o);
    /**
     * The first argument is the stored element; the second may be any object.
     */
    boolean equal(T o1, Object o2);
}
