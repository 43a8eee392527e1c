/*
 * Presents, without copying, the elements of a backing collection that are instances of a given
 * type and pass an IObjectFilter. Each iteration gets a new FilteredIterator, and size and isEmpty
 * are built on that iteration.
 */
package melvotra.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public class FilteredCollection<T> extends AbstractCollection<T> {

    private final Collection<?> d_objs;
    private IObjectFilter d_filter;
    /**
     * -1 means not yet counted. size fills it with one full pass and returns the stored count
     * after that, so the count reflects the backing collection as it was at the first size call.
     */
    private int d_size = -1;
    private final Class<T> d_type;

    public FilteredCollection(
            Collection<?> objs,
            Class<T> type,
            IObjectFilter filter)
    {
        d_objs = objs;
        d_filter = filter;
        d_type = type;
    }

    public FilteredCollection(
            Collection<?> objs,
            Class<T> type)
    {
        this(objs, type, new AcceptAllFilter());
    }

    @Override
    public boolean contains(Object o) {
        // The filter sees o only after the type check. A match then needs a linear scan through the
        // filtered iterator.
        return d_type.isInstance(o) && !d_filter.shouldFilter(o) && super.contains(o);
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
        // Before size has been called, this looks at one accepted element only instead of counting
        // them all, and leaves the count unset.
        if (d_size == -1) {
            Iterator<T> it = iterator();

            if (it.hasNext()) {
                it.next();
                // found object - collection not empty
                return false;
            }

            return true;
        } else {
            return d_size == 0;
        }
    }
}
