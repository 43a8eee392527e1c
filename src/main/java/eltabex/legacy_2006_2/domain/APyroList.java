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
    return new ListTask() {
      public void run() { add(obj); }
      public void undo() { remove(obj); }
    };
  }

  /** Puts replacement in the place of old. */
  public Task taskRemove(final T old, final T replacement) {
    return new ListTask() {
      private int d_idx;
      public void run() { d_idx = indexOf(old); set(d_idx, replacement); }
      public void undo() { set(d_idx, old); }
    };
  }

  private abstract class ListTask implements Task {
    public boolean canUndo() { return true; }
    public int getEst() { return 1; }
  }
}
