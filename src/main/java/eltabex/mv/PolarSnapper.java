/*
 * Snaps a location to the nearest of a fan of evenly spaced directions around an axis through a
 * base point. setAngle fills d_anglesRad with multiples of the step, starting at 0 and stopping
 * before a full turn. getSnapPoint projects the location's offset from the base onto the snap
 * plane of the axis, measures its angle from the reference, picks the nearest stored angle and
 * rotates the reference by it, keeping the projected length. setAxis turns the reference along
 * with the axis. Unless snapping is required, locations more than 7.5 degrees from every step give
 * no snap.
 */
package eltabex.mv;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import eltabex.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class PolarSnapper implements Snapper
{
//------------------------------------------------------------------------------------------------------------------------------

   public PolarSnapper()
   {
      d_axis         = new Vector3d(Geometry.VEC3D_ZPOS);
      d_reference    = new Vector3d(Geometry.VEC3D_XPOS);
      d_basePoint    = new Point3d(0.0, 0.0, 0.0);

      // The default is a step of π/6 radians (30 degrees) around +z, measured from +x, with the
      // base at the origin.
      setAngle(new UnitDouble(Math.PI / 6.0, SI.RADIAN));
   }

//------------------------------------------------------------------------------------------------------------------------------

   public PolarSnapper(Vector3d axis, Vector3d reference, Point3d basePoint, UnitDouble angle)
   {
      d_axis      = new Vector3d(axis);
      d_reference = new Vector3d(reference);
      d_basePoint = new Point3d(basePoint);

      setAngle(angle);
   }

//------------------------------------------------------------------------------------------------------------------------------

   public Vector3d getReference()
   {
      // These getters return the stored objects themselves, so changes made through them affect
      // later snaps.
      return d_reference;
   }

//------------------------------------------------------------------------------------------------------------------------------

   public Point3d getBase()
   {
      return d_basePoint;
   }

//------------------------------------------------------------------------------------------------------------------------------

   public Vector3d getAxis()
   {
      return d_axis;
   }

//------------------------------------------------------------------------------------------------------------------------------

   public void setBasePoint(Point3d basePoint)
   {
      // The base point is copied into the existing object instead of being replaced, so a point
      // obtained earlier from getBase sees the new value.
      d_basePoint.set(basePoint);
   }

//------------------------------------------------------------------------------------------------------------------------------

   public void setReference(Vector3d refVec)
   {
      d_reference.set(refVec);
      // Only this setter normalises; the constructors store the reference at whatever length they
      // are given, and getSnapPoint normalises the rotated reference anyway.
      d_reference.normalize();
   }

//------------------------------------------------------------------------------------------------------------------------------

   public void setAxis(Vector3d newAxis)
   {
      Vector3d  crossProd = new Vector3d();

      // The reference is turned by the rotation that carries the old axis onto the new one, about
      // their cross product; for example, moving the axis from +z to +x rotates about +y.
      crossProd.cross(d_axis, newAxis);

      double         angle = theUtil.angleBetweenNPIToPPI(crossProd, d_axis, newAxis);
      AxisAngle4d    aa    = new AxisAngle4d(crossProd, angle);
      Matrix3d       m     = new Matrix3d();

      m.set(aa);
      m.transform(d_reference);

      // The axis is replaced only after the reference has been turned, because that turn is
      // computed from the old axis.
      d_axis.set(newAxis);
   }

//------------------------------------------------------------------------------------------------------------------------------

   public void setSnapRequired(boolean req)
   {
      d_snappedAngleRequired = req;
   }

//------------------------------------------------------------------------------------------------------------------------------

   public void setAngle(UnitDouble angle)
   {
      double   angleRad    = angle.getValue(SI.RADIAN);
      int      numAngles   = 0;

      // Steps must lie in [0, 2π); this check runs only when assertions are enabled.
      assert angleRad >= 0.0 && angleRad < 2.0 * Math.PI;

      // A zero step gives a single snap angle, 0, so every location snaps toward the reference
      // direction.
      if (angleRad == 0.0) {
         numAngles = 1;
      }
      else {
         // A 90-degree step gives 4 angles: 0, 90, 180 and 270 degrees. When the step does not
         // divide a full turn, the last gap back to 0 is shorter, e.g. a 100-degree step gives 0,
         // 100, 200 and 300.
         numAngles = (int)Math.ceil(2.0 * Math.PI / angleRad);
      }

      d_anglesRad = new double[numAngles];

      for (int c = 0; c < d_anglesRad.length; c++) {
         d_anglesRad[c] = c * angleRad;
      }
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   public Point3d getSnapPoint(Point3d loc, Vector3d lookDir, double snapTol)
   {
      Vector3d vectorToLocFromBase = new Vector3d();

      vectorToLocFromBase.sub(loc, d_basePoint);

      // Grab the part of the vectorToLocFromBase that lies on the polar snap plane.

      Vector3d polarSnapPoint = theUtil.projectToPlane(d_axis, vectorToLocFromBase);

      // The angle lies in [0, 2π), measured from the reference around the axis.
      double   angle    = theUtil.angleBetween0To2PI(d_axis, d_reference, polarSnapPoint);
      double   snapAngle = 0.0;

      for (int c = 0; c < d_anglesRad.length; c++) {
         // Neighbouring angles are tried in pairs, with the last angle paired with the first so
         // the gap across 0 is covered.
         int   cCircAngle = (c + 1) % d_anglesRad.length;

         double   angleLoRad    = d_anglesRad[c];
         // With four 90-degree steps and an angle of 350 degrees, the first three pairs fail; the
         // last pair becomes 270 and 360 after the wrap below, and 360 is chosen because 10 is
         // less than 80.
         double   angleHiRad    = d_anglesRad[cCircAngle];

         // If we wrapped around the circle then we have to set
         // up the angles so that the line joining them will contain angle.

         if (angleHiRad < angleLoRad)
            angleHiRad += 2.0 * Math.PI;

         // Now see if angle is in between these 2 that we're considering.

         if (angle < angleHiRad) {

            // We've found the angles that span angle.  Now see which of those angles it's closer to.

            if (angle - angleLoRad <= angleHiRad - angle)
               snapAngle = angleLoRad;
            else
               snapAngle = angleHiRad;

            // The first pair whose high angle exceeds the angle is used; if no pair matches, as
            // with a single angle, snapAngle stays 0.
            break;
         }
      }

      // If the snapped angle is not close enough to the angle we would like snapped to, bail.

      if (!d_snappedAngleRequired && Math.abs(angle - snapAngle) > ANGLE_TOL_RAD) {
         // Null means no snap; in the 350-degree example the 10-degree gap exceeds the 7.5-degree
         // tolerance, so an optional snap returns null there.
         return null;
      }

      Vector3d          reference   = new Vector3d(d_reference);
      AxisAngle4d       axisAngle   = new AxisAngle4d(d_axis, snapAngle);
      Matrix4d          m           = new Matrix4d();

      // Rotating the reference by the snapped angle about the axis gives the snap direction; an
      // angle of 2π lands back on the reference.
      m.set(axisAngle);
      m.transform(reference);
      reference.normalize();

      // Now scale it to remain the same length as where we are.

      reference.scale(polarSnapPoint.length());

      // Convert this polar point to a location.

      Point3d   retVal  = new Point3d();

      // Adding the scaled direction to the base point turns the polar offset back into a location.
      retVal.add(d_basePoint, reference);

      return new Point3d(retVal);
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   public AABox getSnapBox(Point3d loc, Vector3d lookDir, double snapTol)
   {
      return null;
   }

//------------------------------------------------------------------------------------------------------------------------------

   private double[]        d_anglesRad;
   private final Vector3d  d_axis;
   private final Vector3d  d_reference;
   private final Point3d   d_basePoint;

   /**
    * Snapping is required by default, so getSnapPoint never returns null until
    * setSnapRequired(false) is called.
    */
   private boolean         d_snappedAngleRequired  = true;

   /**
    * The widest gap, 7.5 degrees converted once to radians, that is allowed when snapping is
    * optional.
    */
   private static final double   ANGLE_TOL_RAD     = UnitDouble.convert(7.5, NonSI.DEGREE_ANGLE, SI.RADIAN);

//------------------------------------------------------------------------------------------------------------------------------

}
