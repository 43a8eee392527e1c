package eltabex.geom;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;

/**
 * A solid given by its low and high extents; subclasses explode it into primitives.
 */
public abstract class Geom3D extends AGeom
{
   private static final long serialVersionUID = 1L;

   private final Point3d[] d_points;

   public Geom3D( Point3d loExt, Point3d hiExt )
   {
      d_points = new Point3d[]{ loExt, hiExt };
   }

   /**
    * The low extent at index 0 and the high extent at index 1.
    */
   public Point3d[] getPoints()
   {
      return d_points;
   }

   public void getBoundingBox( AABox box )
   {
      box.add( d_points[0] );
      box.add( d_points[1] );
   }
}
