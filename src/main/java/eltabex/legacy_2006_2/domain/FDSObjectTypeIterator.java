/*
 * Filters an FDSObjectIterator down to the objects that are instances of a given class and returns
 * them already cast, keeping one match looked up ahead.
 */
package eltabex.legacy_2006_2.domain;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the objects of type T.
 */
public class FDSObjectTypeIterator<T> implements Iterator<T> {
  private final FDSObjectIterator d_it;
  private final Class<T> d_type;
  private T d_next;

  public FDSObjectTypeIterator(Collection<? extends FDSObject> objs, boolean deep, Class<T> type) {
    d_it = new FDSObjectIterator(objs, deep);
    d_type = type;
    // Looking ahead here makes hasNext correct before the first next call; d_next is null only
    // once no match is left.
    advance();
  }

  private void advance() {
    d_next = null;
    while (d_next == null && d_it.hasNext()) {
      FDSObject obj = d_it.next();
      if (d_type.isInstance(obj)) { d_next = d_type.cast(obj); }
    }
  }

  public boolean hasNext() { return d_next != null; }

  public T next() {
    if (d_next == null) { throw new NoSuchElementException(); }
    T rtn = d_next;
    advance();
    return rtn;
  }
}
