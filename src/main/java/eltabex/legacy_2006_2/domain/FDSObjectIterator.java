/*
 * Flattens a collection of scene objects into a list once, at construction, and then iterates that
 * list. With deep set, each group is followed by its members, recursively.
 */
package eltabex.legacy_2006_2.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Iterates objects; with deep set, the members of groups follow each group, at every depth.
 */
public class FDSObjectIterator implements Iterator<FDSObject> {
  private final Iterator<FDSObject> d_it;

  public FDSObjectIterator(Collection<? extends FDSObject> objs, boolean deep) {
    List<FDSObject> all = new ArrayList<FDSObject>();
    collect(objs, deep, all);
    d_it = all.iterator();
  }

  /**
   * This is a pre-order walk: [G{a, H{b}}, c] gives G, a, H, b, c when deep and G, c when shallow.
   * Members added to a group after construction are not seen.
   */
  private static void collect(Collection<? extends FDSObject> objs, boolean deep, List<FDSObject> all) {
    for (FDSObject obj : objs) {
      all.add(obj);
      if (deep && obj instanceof FDSComposite) { collect(((FDSComposite) obj).toCollection(), true, all); }
    }
  }

  public boolean hasNext() { return d_it.hasNext(); }
  public FDSObject next() { return d_it.next(); }
}
