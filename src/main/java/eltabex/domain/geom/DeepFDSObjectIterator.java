/*
 * Subclass of FDSObjectIterator whose constructors each pass true as the second argument to the
 * matching superclass constructor. It can iterate over a composite, an array or a collection, each
 * optionally with an ObjectFilter.
 */
package eltabex.domain.geom;

import java.util.Collection;

public class DeepFDSObjectIterator extends FDSObjectIterator
{
   public DeepFDSObjectIterator(FDSComposite comp)
   {
      super(comp, true);
   }

   public DeepFDSObjectIterator(FDSObject[] objects)
   {
      super(objects, true);
   }

   /**
    * The filter is passed through unchanged alongside the true flag.
    */
   public DeepFDSObjectIterator(FDSComposite comp, ObjectFilter filter)
   {
      super(comp, true, filter);
   }

   public DeepFDSObjectIterator(FDSObject[] objects, ObjectFilter filter)
   {
      super(objects, true, filter);
   }

   public DeepFDSObjectIterator(Collection<? extends FDSObject> c)
   {
      super(c, true);
   }

   public DeepFDSObjectIterator(Collection<? extends FDSObject> c, ObjectFilter filter)
   {
      super(c, true, filter);
   }
}
