/*
 * Wraps a collection's iterator and yields only the elements the filter does not reject, always
 * reading one element ahead.
 */
package eltabex.legacy_2006_2.melvotra.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the objects of a collection that the filter lets through.
 */
public class FilteredIterator<T> implements Iterator<T> {
  private final Iterator<?> d_it;
  private final IObjectFilter<T> d_filter;
  private Object d_next;
  private boolean d_hasNext;

  public FilteredIterator(Collection<?> objs, IObjectFilter<T> filter) {
    d_it = objs.iterator();
    d_filter = filter;
    // Fetches ahead at construction so hasNext is known before the first call to next.
    advance();
  }

  private void advance() {
    d_hasNext = false;
    while (d_it.hasNext()) {
      Object o = d_it.next();
      // When shouldFilter returns true, the element is dropped.
      if (!d_filter.shouldFilter(o)) {
        d_next = o;
        d_hasNext = true;
        return;
      }
    }
  }

  public boolean hasNext() { return d_hasNext; }

  @SuppressWarnings("unchecked")
  public T next() {
    if (!d_hasNext) { throw new NoSuchElementException(); }
    T rtn = (T) d_next;
    // advance runs before the return, so d_next already holds the following match.
    advance();
    return rtn;
  }
}
