/*
 * Holds a convex polygon's vertex array together with the plane through its first three vertices,
 * computed once at construction; normalDot returns the dot product of a vector with that plane's
 * normal components.
 */
package melvotra.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

/**
 * 3d Convex Polygon.
 * 
 */
public class ConvexPolygon
{
   
   public final Point3d[] d_points;
   public final Vector4d d_plane; //[x,y,z,w] = an equation in the form ax+by+cz+w=0
  
   public ConvexPolygon(final Point3d... points)
   {
      assert(points.length >= 3) : "ConvexPoly must have at least 3 points but had only "+points.length;
      d_points = points;
      d_plane = Util.getPlane(points[0], points[1], points[2]);
   }
   
   public double normalDot(Vector3d v)
   {
      return v.x*d_plane.x + v.y*d_plane.y + v.z*d_plane.z;
   }

   
}
