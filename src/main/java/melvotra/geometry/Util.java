package melvotra.geometry;

import java.util.Arrays;
import java.util.Collection;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

import melvotra.scene3d.nativebuffered.View;

/**
 * Plane, transform and picking helpers. A plane is a Vector4d (a, b, c, w) for the equation
 * ax + by + cz + w = 0 with (a, b, c) of unit length.
 */
public class Util
{
   /**
    * Plane through pt with the given normal.
    */
   public static Vector4d getPlane(Vector3d normal, Point3d pt)
   {
      Vector3d n = new Vector3d(normal);
      n.normalize();
      return new Vector4d(n.x, n.y, n.z, -(n.x*pt.x + n.y*pt.y + n.z*pt.z));
   }

   /**
    * Plane through three points, its normal along (p1 - p0) x (p2 - p0).
    */
   public static Vector4d getPlane(Point3d p0, Point3d p1, Point3d p2)
   {
      Vector3d u = new Vector3d();
      Vector3d v = new Vector3d();
      u.sub(p1, p0);
      v.sub(p2, p0);
      Vector3d n = new Vector3d();
      n.cross(u, v);
      return getPlane(n, p0);
   }

   /**
    * Signed distance of pt from the plane, positive on the side the normal points to.
    */
   public static double distance(Point3d pt, Vector4d plane)
   {
      return plane.x*pt.x + plane.y*pt.y + plane.z*pt.z + plane.w;
   }

   /**
    * 0, 1 or 2 for the x, y or z axis, whichever lies closest to the direction of v.
    */
   public static int getClosestAxis(Vector3d v)
   {
      double ax = Math.abs(v.x), ay = Math.abs(v.y), az = Math.abs(v.z);
      if (ax >= ay && ax >= az) return 0;
      return ay >= az ? 1 : 2;
   }

   /**
    * Of the points, the one nearest loc on screen, if within tol pixels of it; else null. Null
    * points are skipped.
    */
   public static Point3d getClosestPoint(View view, Point3d loc, double tol, Point3d... points)
   {
      return getClosestPoint(view, loc, tol, Arrays.asList(points));
   }

   public static Point3d getClosestPoint(View view, Point3d loc, double tol, Collection<Point3d> points)
   {
      Point3d screenLoc = view.worldToScreen(loc);
      Point3d closest = null;
      double best = tol;
      for (Point3d p : points)
      {
         if (p == null) continue;
         Point3d s = view.worldToScreen(p);
         double d = Math.hypot(s.x - screenLoc.x, s.y - screenLoc.y);
         if (d <= best)
         {
            best = d;
            closest = p;
         }
      }
      return closest;
   }

   public static Matrix4d translateMat(double x, double y, double z)
   {
      Matrix4d m = new Matrix4d();
      m.setIdentity();
      m.setTranslation(new Vector3d(x, y, z));
      return m;
   }

   public static Matrix4d scaleMat(double x, double y, double z)
   {
      Matrix4d m = new Matrix4d();
      m.setIdentity();
      m.m00 = x;
      m.m11 = y;
      m.m22 = z;
      return m;
   }

   /**
    * Rotation by angle radians, right-handed about the axis (x, y, z) through the origin.
    */
   public static Matrix4d rotMat(double x, double y, double z, double angle)
   {
      Matrix4d m = new Matrix4d();
      m.set(new AxisAngle4d(x, y, z, angle));
      return m;
   }

   /**
    * Reflection in the plane ax + by + cz + d = 0, (a, b, c) of unit length.
    */
   public static Matrix4d mirrorMat(double a, double b, double c, double d)
   {
      return new Matrix4d(1 - 2*a*a,    -2*a*b,    -2*a*c, -2*a*d,
                             -2*a*b, 1 - 2*b*b,    -2*b*c, -2*b*d,
                             -2*a*c,    -2*b*c, 1 - 2*c*c, -2*c*d,
                                  0,         0,         0,      1);
   }

   /**
    * From coordinates local to the plane (z along its normal, z = 0 on the plane) to world
    * coordinates. The local x axis follows the DXF arbitrary axis rule: world z crossed with the
    * normal, or world y crossed with it when the normal is within 1/64 of world z.
    */
   public static Matrix4d getLocalToWorldXform(Vector4d plane)
   {
      Vector3d n = new Vector3d(plane.x, plane.y, plane.z);
      double len = n.length();
      n.scale(1 / len);
      Vector3d ax = new Vector3d();
      if (Math.abs(n.x) < 1.0/64 && Math.abs(n.y) < 1.0/64)
         ax.cross(new Vector3d(0, 1, 0), n);
      else
         ax.cross(new Vector3d(0, 0, 1), n);
      ax.normalize();
      Vector3d ay = new Vector3d();
      ay.cross(n, ax);
      double o = -plane.w / len;
      return new Matrix4d(ax.x, ay.x, n.x, o*n.x,
                          ax.y, ay.y, n.y, o*n.y,
                          ax.z, ay.z, n.z, o*n.z,
                             0,    0,   0,     1);
   }
}
