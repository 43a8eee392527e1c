/*
 * A read-only Collection view over FDS objects that yields only those of type T, optionally
 * descending into FDSComposite children when deep is set. Iteration, and so size, isEmpty and
 * toArray, all go through FDSObjectTypeIterator over the backing collection. contains instead
 * walks the objects by identity without checking type. Mutators throw
 * UnsupportedOperationException. Size is counted once and cached, so it does not follow later
 * changes to the backing collection, though iteration does.
 */
package eltabex.legacy_2006_2.domain;

import java.util.Collection;
import java.util.Iterator;

public class FDSObjectCollection<T extends FDSObject>
        implements Collection<T> {
   /**
    * True when built with the two-argument constructor.
    */
   private final boolean d_deep;
  private final Collection<? extends FDSObject> d_objs;
  private final Class<T> d_type;
  /**
   * -1 means not yet counted; any other value is the cached count.
   */
  private int d_size = -1;

  public FDSObjectCollection(Collection<? extends FDSObject> objs, Class<T> cls) {
    this(objs, true, cls);
  }

  public FDSObjectCollection(Collection<? extends FDSObject> objs,
          boolean deep, Class<T> cls) {
    d_deep = deep;
    d_objs = objs;
    d_type = cls;
  }

  public int size() {
    if (d_size == -1) {
      d_size = 0;

      // Counts through the type-filtered iterator, so for a deep view only T objects at any depth
      // are counted.
      for (FDSObject obj : this) { d_size++; }
    }

    return d_size;
  }

  /**
   * Counts top-level objects of every type, without filtering or descent.
   */
  public int shallowSize() { return d_objs.size(); }

  public boolean isEmpty() {
    return !iterator().hasNext();
  }

  public boolean shallowIsEmpty() { return d_objs.isEmpty(); }

  public boolean contains(Object obj) {
    // Matches by identity, not equals, and does not check type T.
    return contains(d_objs, obj, d_deep);
  }

  private static boolean contains(Collection<? extends FDSObject> objs,
                                  Object o, boolean deep) {
    for (FDSObject obj : objs) {
      if (obj == o) {
        return true;
      } else if (deep && (obj instanceof FDSComposite)) {
        FDSComposite comp = (FDSComposite) obj;

        // For a composite, both its own contains check and a recursive walk of its children are
        // tried.
        if (comp.contains((FDSObject) o)) {
          return true;
        } else if (contains(comp.toCollection(), o, deep)) {
          return true;
        }
      }
    }

    return false;
  }

  public boolean containsAll(Collection<?> c) {
    for (Object obj : c) {
      if (!contains(obj)) { return false; }
    }

    return true;
  }

  public Iterator<T> iterator() {
    // Each call builds a new iterator over the current backing collection.
    return new FDSObjectTypeIterator<T>(d_objs, d_deep, d_type);
  }

  public DeepFDSObjectIterator deepIterator() {
    // Neither this nor shallowIterator is given d_type.
    return new DeepFDSObjectIterator(d_objs);
  }

  public FDSObjectIterator shallowIterator() {
    return new FDSObjectIterator(d_objs, false);
  }

  public Object[] toArray() {
    return toArray(new Object[size()]);
  }

  /**
   * Fills a from index 0 and returns the same array, or a new array of the same component type
   * when a holds fewer than size() elements.
   */
  @SuppressWarnings("unchecked")
  public <T> T[] toArray(T[] a) {
    int i = 0;
    int size = size();
    // With size 3, a zero-length array is replaced by a new array of length 3, while a length-5
    // array is filled at indexes 0 to 2 and its other slots are left unchanged.
    if (a.length < size) {
      a = (T[]) java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), size);
    }
    Object[] objs = a;

    for (FDSObject obj : this) { objs[i++] = obj; }

    return a;
  }

  public boolean add(T obj) {
    // The view is read-only; change the backing collection instead.
    throw new UnsupportedOperationException();
  }

  public boolean remove(Object objs) {
    throw new UnsupportedOperationException();
  }

  public boolean addAll(java.util.Collection<? extends T> objs) {
    throw new UnsupportedOperationException();
  }

  public boolean removeAll(Collection<?> objs) {
    throw new UnsupportedOperationException();
  }

  public boolean retainAll(Collection<?> c) {
    throw new UnsupportedOperationException();
  }

  public void clear() {
    throw new UnsupportedOperationException();
  }
}
