package melvotra.util;

import java.util.Set;

/**
 * Keeps only objects that are instances of one of the given types.
 */
public class TypeFilter<T> implements IObjectFilter<T> {

    private final Set<? extends Class> d_types;

    public TypeFilter(Set<? extends Class> types) {
        d_types = types;
    }

    public boolean shouldFilter(T obj) {
        for (Class type : d_types) {
            if (type.isInstance(obj)) return false;
        }
        return true;
    }
}
