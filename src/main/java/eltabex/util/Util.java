package eltabex.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * Helpers for the domain objects.
 */
public class Util
{
   /**
    * Removes from c every element that is not an instance of type.
    *
    * @param removeNull whether null elements go too; otherwise they stay
    */
   public static void removeAllNotOfType(Collection<?> c, Class<?> type, boolean removeNull)
   {
      for (Iterator<?> it = c.iterator(); it.hasNext();)
      {
         Object o = it.next();
         if (o == null ? removeNull : !type.isInstance(o))
            it.remove();
      }
   }
}
