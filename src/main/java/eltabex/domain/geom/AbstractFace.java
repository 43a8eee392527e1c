/*
 * Base face that holds one boundary surface and forwards change events to the object it is
 * attached to. It takes part in dependency tracking by reporting its surface and by offering an
 * undoable task that swaps the surface for a replacement.
 */
package eltabex.domain.geom;

import java.io.Serializable;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.tasks.FireEventTask;
import eltabex.util.Util;

import melvotra.util.ATask;
import melvotra.util.Task;

public abstract class AbstractFace implements IFace, Serializable, IDirectDependent
{
   static final long                     serialVersionUID = 1L;
   private Surface                d_surface;

   public AbstractFace()
   {
   }

   public AbstractFace(Surface surface)
   {
      d_surface = surface;
   }

   /**
    * getAttachedObj is supplied by the concrete face; events are fired on the owning object, not
    * on the face.
    */
   protected void fireChangeEvt()
   {
      getAttachedObj().changedEvt();
   }

   protected Task taskFireChangeEvt()
   {
      return new FireEventTask()
      {
         protected void fireEvent()
         {
            AbstractFace.this.fireChangeEvt();
         }
      };
   }

   public Surface getSurface()
   {
      return d_surface;
   }

   public void setSurface(Surface surface)
   {
      d_surface = surface;

      fireChangeEvt();
   }

   /**
    * Only surface identity is compared here; subclasses add their own geometry checks.
    */
   public boolean equals(Object obj)
   {
      if (!(obj instanceof AbstractFace))
         return false;

      AbstractFace obj2 = (AbstractFace) obj;
      if (d_surface != obj2.d_surface)
         return false;

      return true;
   }

   /**
    * A face without a surface contributes no dependency.
    */
   public void takeDepSnapshot(DepSnapshot snapshot)
   {
      if (d_surface != null)
         snapshot.add(this, d_surface);
   }

   /**
    * Faces of holes accept any candidate. For all other faces, candidates are narrowed to Surface
    * types.
    */
   public <T extends IPyroObject> void removeInvalidReplacements(T target, Set<T> candidates)
   {
      if (getAttachedObj() instanceof Hole || getAttachedObj() instanceof AlignedHole)
         return;

      Util.removeAllNotOfType(candidates, Surface.class, true);
   }

   /**
    * Offers a task only when depToReplace is this face's own surface, compared by identity;
    * otherwise returns null. run saves the current surface before setting the replacement so that
    * undo can restore it.
    */
   public Task taskReplaceDep(IPyroObject depToReplace,
                                            final IPyroObject replacement)
   {
      if (depToReplace != d_surface)
         return null;

      return new ATask(0, true)
      {
         private Surface d_oldSurf;

         public void undo()
         {
            setSurface(d_oldSurf);
         }

         public void run()
         {
            d_oldSurf = getSurface();
            setSurface((Surface) replacement);
         }
      };
   }

   /**
    * Shallow copy; on CloneNotSupportedException it prints the trace and returns null.
    */
   public Object clone()
   {
      try
      {
         return super.clone();
      }
      catch (CloneNotSupportedException exc)
      {
         exc.printStackTrace();
         return null;
      }
   }
}
