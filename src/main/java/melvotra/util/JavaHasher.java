package melvotra.util;

/**
 * Hasher implementation defaulting to Java's object identity (==) or
 * equals() and Java's hashCode() method.
 * @param <T> Type of objects to be hashed/equaled
 */
public class JavaHasher<T> implements IHasher<T> {

    static final long serialVersionUID = 1L;

    public boolean equal(T o1, Object o2) {
        // Identity is checked first to skip equals for the same object. A null o1 throws
        // NullPointerException.
        return o1 == o2 || o1.equals(o2);
    }

    public int hash(Object o) {
        // Mixes hashCode bits so that inputs differing only in low bits spread apart. A null o
        // throws NullPointerException.
        int h = o.hashCode();
        h += ~(h << 9);
        h ^=  (h >>> 14);
        h +=  (h << 4);
        h ^=  (h >>> 10);
        return h;
    }
}
