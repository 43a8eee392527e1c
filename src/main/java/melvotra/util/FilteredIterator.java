/*
 * Walks a collection lazily and yields, cast to the type, only elements that are instances of that
 * type and that the filter does not reject. It reads one element ahead, so hasNext needs no
 * further work.
 */
package melvotra.util;

import java.util.Collection;
import java.util.Iterator;

public class FilteredIterator<T> implements Iterator<T> {

    private final Iterator<?> d_it;
    private IObjectFilter<T> d_filter;
    private boolean d_hasNext = true;
    private T d_next;
    private final Class<T> d_type;

    public FilteredIterator(Collection<?> objs, Class<T> type) {
        this(objs, type, new AcceptAllFilter());
    }
    
    public FilteredIterator(
            Collection<?> objs,
            Class<T> type,
            IObjectFilter<T> filter)
    {
        d_it = objs.iterator();
        d_filter = filter;
        d_type = type;
        prefetchNext();
    }

    /**
     * Non-instances are skipped before the filter is called, so the filter only sees objects of
     * type T. Example: over ["a", 1, "b"] with type String, it yields "a" then "b".
     */
    private void prefetchNext() {
        while (d_it.hasNext()) {
            Object o = d_it.next();
            if (d_type.isInstance(o) && !d_filter.shouldFilter(d_type.cast(o))) {
                d_next = d_type.cast(o);
                return;
            }
        }

        d_hasNext = false;
        d_next = null;
    }

    public boolean hasNext() {
        return d_hasNext;
    }

    public T next() {
        T retval = d_next;
        prefetchNext();
        return retval;
    }

    /**
     * Unsupported, since the backing iterator has already moved past the element that next
     * returned.
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
