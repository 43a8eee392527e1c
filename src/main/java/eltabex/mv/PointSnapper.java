/*
 * Snaps a location to one of a set of registered points. Callers add points and set the view, and
 * getSnapPoint hands the view, location, tolerance and current point set to Util.getClosestPoint;
 * the look direction is not used. No snap box is ever offered.
 */
package eltabex.mv;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Util;
import melvotra.scene3d.nativebuffered.View;

public class PointSnapper implements Snapper
{
//------------------------------------------------------------------------------------------------------------------------------

   @Override
   public Point3d getSnapPoint(Point3d loc, Vector3d lookDir, double snapTol)
   {
      // setView must be called first: d_view stays null until then and is passed on as it is.
      return Util.getClosestPoint(d_view, loc, snapTol, d_points);

   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   public AABox getSnapBox(Point3d loc, Vector3d lookDir, double snapTol)
   {
      return null;
   }

//------------------------------------------------------------------------------------------------------------------------------

   public void setView(View view)
   {
      d_view = view;
   }

//------------------------------------------------------------------------------------------------------------------------------

   public void addPoint(Point3d p)
   {
      // Points are held in a HashSet, and Point3d equality and hashing use the coordinates, so an
      // equal point is stored only once and can be removed with any equal point. Changing a
      // point's coordinates after adding it leaves it filed under its old hash, so later removes
      // may miss it.
      d_points.add(p);
   }

//------------------------------------------------------------------------------------------------------------------------------

   public void addPoints(Point3d... points)
   {
      for (Point3d p : points) {
         // Each point goes through addPoint, so duplicates are handled exactly as for single adds.
         addPoint(p);
      }
   }

//------------------------------------------------------------------------------------------------------------------------------

   public void addPoints(Collection<Point3d> points)
   {
      for (Point3d p : points) {
         addPoint(p);
      }
   }

//------------------------------------------------------------------------------------------------------------------------------

   public void removePoint(Point3d p)
   {
      d_points.remove(p);
   }

//------------------------------------------------------------------------------------------------------------------------------

   public void removePoints(Point3d... points)
   {
      for (Point3d p : points) {
         removePoint(p);
      }
   }

//------------------------------------------------------------------------------------------------------------------------------

   public void removePoints(Collection<Point3d> points)
   {
      for (Point3d p : points) {
         removePoint(p);
      }
   }

//------------------------------------------------------------------------------------------------------------------------------

   public void clearPoints()
   {
      d_points.clear();
   }

//------------------------------------------------------------------------------------------------------------------------------

   private final Set<Point3d>  d_points   = new HashSet<>();
   /**
    * Set only by setView; no constructor sets it.
    */
   private View                      d_view;

//------------------------------------------------------------------------------------------------------------------------------

}
