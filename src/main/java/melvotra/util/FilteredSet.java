/*
 * A Set-typed filtered view. contains checks type and filter before a linear scan, size is counted
 * once and cached, and isEmpty always checks for a first accepted element.
 */
package melvotra.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

public class FilteredSet<T> extends AbstractSet<T> {
    
    private final Collection<?> d_objs;
    private IObjectFilter<T> d_filter;
    private int d_size = -1;
    private final Class<T> d_type;

    public FilteredSet(Collection<?> objs, Class<T> type) {
        this(objs, type, new AcceptAllFilter());
    }

    public FilteredSet(
            Collection<?> objs,
            Class<T> type,
            IObjectFilter<T> filter)
    {
        d_objs = objs;
        d_filter = filter;
        d_type = type;
    }
    
    @Override
    public boolean contains(Object o) {
        // The cast to T happens only after isInstance succeeds, so it cannot throw; super.contains
        // then scans the filtered iterator.
        return d_type.isInstance(o) && !d_filter.shouldFilter(d_type.cast(o))
                && super.contains(o);
    }
    
    @Override
    public Iterator<T> iterator() {
        return new FilteredIterator<T>(d_objs, d_type, d_filter);
    }

    @Override
    public int size() {
        if (d_size == -1) {
            d_size = 0;

            for (T t : this) {
                d_size++;
            }
        }

        return d_size;
    }

    @Override
    public boolean isEmpty() {
        Iterator<T> it = iterator();
        return !it.hasNext();
    }

}
