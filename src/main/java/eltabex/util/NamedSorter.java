package eltabex.util;

import eltabex.domain.INamed;

/**
 * Orders named objects by their names.
 */
public class NamedSorter extends ANameSorter<INamed>
{
   protected String getName(INamed obj)
   {
      return obj.getName();
   }
}
