/*
 * Wraps any Iterable as a Collection without copying it, so the iterator reads the wrapped members
 * directly and the view reflects later changes to them.
 */
package eltabex.domain;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * A read-only collection view of the members of a manager or group.
 */
public class PyroCollection<T> extends AbstractCollection<T>
{
   private final Iterable<? extends T> d_members;

   public PyroCollection(Iterable<? extends T> members)
   {
      d_members = members;
   }

   @SuppressWarnings("unchecked")
   public Iterator<T> iterator()
   {
      return (Iterator<T>) d_members.iterator();
   }

   public int size()
   {
      // Counts by walking a fresh iterator on every call, so the cost grows with the member count;
      // an empty iterable gives 0.
      int n = 0;
      for (Iterator<? extends T> it = d_members.iterator(); it.hasNext(); it.next())
         n++;
      return n;
   }
}
