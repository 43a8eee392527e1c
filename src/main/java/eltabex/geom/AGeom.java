/*
 * Gives geometry classes a clone that returns Object.clone's field-by-field copy, or null if
 * cloning is refused.
 */
package eltabex.geom;

/**
 * An abstract implementation of IGeom.
 */
public abstract class AGeom implements IGeom
{
   static final long serialVersionUID = 1L;
   
   @Override
   public Object clone()
   {
      try
      {
         return (AGeom) super.clone();
      }
      catch( CloneNotSupportedException e )
      {
         assert(false);
      }
      return null;
   }
}
