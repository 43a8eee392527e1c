package eltabex.util;

import java.util.Comparator;

/**
 * Orders objects by name, ignoring case; names equal but for case are ordered by case.
 */
public abstract class ANameSorter<T> implements Comparator<T>
{
   protected abstract String getName(T obj);

   public int compare(T o1, T o2)
   {
      String n1 = getName(o1), n2 = getName(o2);
      int c = n1.compareToIgnoreCase(n2);
      return c != 0 ? c : n1.compareTo(n2);
   }
}
