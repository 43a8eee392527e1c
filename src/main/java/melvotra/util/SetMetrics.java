package melvotra.util;

import java.util.Set;

/**
 * Identity set, in insertion order, with the questions of CollectionMetrics.
 */
public class SetMetrics extends CollectionMetrics<Object> {

    private final Set<Object> d_set;

    public SetMetrics() {
        this(new theLinkedHashSet<Object>(new PtrHasher<Object>()));
    }

    private SetMetrics(Set<Object> set) {
        super(set);
        d_set = set;
    }

    public boolean add(Object obj) {
        return d_set.add(obj);
    }

    public boolean remove(Object obj) {
        return d_set.remove(obj);
    }

    public boolean contains(Object obj) {
        return d_set.contains(obj);
    }

    public boolean isEmpty() {
        return d_set.isEmpty();
    }

    /**
     * A new identity set of the members that are instances of type.
     */
    public Set filter(Class type) {
        Set<Object> result = new theLinkedHashSet<Object>(new PtrHasher<Object>());
        for (Object obj : d_set) {
            if (type.isInstance(obj)) result.add(obj);
        }
        return result;
    }
}
