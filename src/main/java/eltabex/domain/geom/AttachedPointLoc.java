/*
 * Value for a point placed on a face: a location with units, a face normal and a rotation angle,
 * all held in final fields. It converts to a FreePointLoc with the same three values and supports
 * value equality and hashing. Its bounds are a single point, and transform returns a new instance
 * instead of changing this one.
 */
package eltabex.domain.geom;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public class AttachedPointLoc implements Serializable
{
   static final long serialVersionUID = 1L;

   public final UnitPoint3D   d_location;
   public final Vector3d      d_faceNormal;
   public final UnitDouble    d_rotation;

   public AttachedPointLoc()
   {
      this(new UnitPoint3D(0, 0, 0, SI.METER));
   }

   public AttachedPointLoc(UnitPoint3D location)
   {
      // The default normal points along -z, and the default rotation is 0 degrees.
      this(location, new Vector3d(0.0, 0.0, -1.0));
   }

   public AttachedPointLoc(UnitPoint3D location, Vector3d faceNormal)
   {
      this(location, faceNormal, new UnitDouble(0, NonSI.DEGREE_ANGLE));
   }

   public AttachedPointLoc(UnitPoint3D location,
                           Vector3d faceNormal,
                           UnitDouble rotation)
   {
      d_location = location;
      d_faceNormal = faceNormal;
      d_rotation = rotation;
   }

   public FreePointLoc toFreePoint()
   {
      return new FreePointLoc(d_location, d_faceNormal, d_rotation);
   }

   public boolean equals(Object obj)
   {
      if (!(obj instanceof AttachedPointLoc))
         return false;
      AttachedPointLoc obj2 = (AttachedPointLoc) obj;

      return d_location.equals(obj2.d_location)
          && d_faceNormal.equals(obj2.d_faceNormal)
          && d_rotation.equals(obj2.d_rotation);
   }

   /**
    * Sums the hashes of the same three fields that equals compares, plus a constant, so equal
    * values hash alike.
    */
   public int hashCode()
   {
      return 596934774 + d_location.hashCode() + d_faceNormal.hashCode()
            + d_rotation.hashCode();
   }

   /**
    * Adds only the location, so on an empty box the bounds collapse to one point.
    */
   public void getBounds(AABox box, Unit unit)
   {
      box.add(d_location.getValue(unit));
   }

   public UnitAABox getBounds()
   {
      AABox aabox = new AABox();
      getBounds(aabox, Geometry.GEOM_LENGTH_UNIT);
      return new UnitAABox(aabox, Geometry.GEOM_LENGTH_UNIT);
   }

   /**
    * The location and normal go through Geometry.xform. The normal is renormalized because a
    * scaling matrix changes its length. The rotation is cloned unchanged.
    */
   public AttachedPointLoc transform(Matrix4d xform)
   {
      final UnitPoint3D location = Geometry.xform(xform, d_location);
      final Vector3d faceNormal = Geometry.xform(xform, d_faceNormal);

      faceNormal.normalize();
      return new AttachedPointLoc(location, faceNormal, (UnitDouble) d_rotation.clone());
   }
}
