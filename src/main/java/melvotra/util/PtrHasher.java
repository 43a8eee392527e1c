package melvotra.util;

import java.io.Serializable;

/**
 * Hasher by object identity (==) and System.identityHashCode.
 * @param <T> Type of objects to be hashed/equaled
 */
public class PtrHasher<T> implements IHasher<T>, Serializable {

    static final long serialVersionUID = 1L;

    public boolean equal(T o1, Object o2) {
        return o1 == o2;
    }

    public int hash(Object o) {
        return System.identityHashCode(o);
    }
}
