/*
 * Pairs a value with the time function that ramps it, and compares and hashes on both parts so
 * equal pairs hash alike.
 */
package eltabex.domain;

import java.io.Serializable;

/**
 * A value together with the time function that ramps it.
 */
public class TimeBasedValue<T> implements Serializable
{
   static final long serialVersionUID = 1L;

   public final T val;
   public final TimeFunction func;

   public TimeBasedValue(T val, TimeFunction func)
   {
      this.val = val;
      this.func = func;
   }

   @Override
   public boolean equals(Object o)
   {
      // Subclass instances pass this check too. Both val and func must be non-null, since each is
      // dereferenced here and in hashCode.
      if (!(o instanceof TimeBasedValue)) return false;
      TimeBasedValue rhs = (TimeBasedValue) o;
      return val.equals(rhs.val) && func.equals(rhs.func);
   }

   @Override
   public int hashCode() { return val.hashCode() * 31 + func.hashCode(); }
}
