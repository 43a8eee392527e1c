package melvotra.util;

import java.util.Collection;

/**
 * Questions about the types of the objects in a collection.
 */
public class CollectionMetrics<T> {

    private final Collection<? extends T> d_objs;

    public CollectionMetrics(Collection<? extends T> objs) {
        d_objs = objs;
    }

    /**
     * True when there are objects and every one is an instance of type.
     */
    public boolean isExclusive(Class type) {
        if (d_objs.isEmpty()) return false;
        for (T obj : d_objs) {
            if (!type.isInstance(obj)) return false;
        }
        return true;
    }

    public int getNum(Class type) {
        int num = 0;
        for (T obj : d_objs) {
            if (type.isInstance(obj)) num++;
        }
        return num;
    }
}
