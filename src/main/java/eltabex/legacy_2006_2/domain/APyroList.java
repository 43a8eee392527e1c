package eltabex.legacy_2006_2.domain;

import java.util.Vector;

import eltabex.legacy_2006_2.melvotra.util.Task;

/**
 * A list of the 2006.2 model whose entries are found by name.
 */
public abstract class APyroList<T> extends Vector<T> {
  static final long serialVersionUID = 1L;

  protected abstract String nameOf(T obj);

  /** The first entry with the name, or null. */
  public T get(String name) {
    for (T obj : this) {
      if (nameOf(obj) != null && nameOf(obj).equals(name)) { return obj; }
    }
    return null;
  }

  public Task taskAdd(final T obj) {
    return new Task() {
      public void run() { add(obj); }
    };
  }

  /** Puts replacement in the place of old. */
  public Task taskRemove(final T old, final T replacement) {
    return new Task() {
      public void run() { set(indexOf(old), replacement); }
    };
  }
}
