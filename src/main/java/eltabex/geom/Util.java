/*
 * Static helpers that convert between plain Point3d or double values and unit-bearing UnitPoint3D
 * or UnitDouble values, compute the volume of an axis-aligned box from two corners, and snap a
 * direction to its nearest coordinate axis.
 */
package eltabex.geom;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/**
 * Helper methods for geometry.
 */
public class Util {

	/**
	 * Returns a new Point3d, so later edits to the result leave the input alone.
	 */
	public static Point3d convertPoint ( Point3d input )
	{
		return new Point3d ( input.x, input.y, input.z );
	}

	/**
	 * Each value is read in the requested unit, keeping input order and length.
	 */
	public static double[] convertArray(UnitDouble[] uds, Unit unit)
	{
		double[] result = new double[uds.length];
		for(int i=0; i < result.length; ++i)
			result[i] = uds[i].getValue(unit);
		return result;
	}
	
	public static Point3d[] convertArray(Unit geomUnit, UnitPoint3D ... pnts)
	{
		Point3d[] result = new Point3d[pnts.length];
		for(int i=0; i < result.length; ++i)
			result[i] = pnts[i].getPoint3dValue(geomUnit);
		return result;
	}
	
	public static UnitPoint3D[] convertArray(Unit unit, Point3d... points)
	{
		UnitPoint3D[] result = new UnitPoint3D[points.length];
		for(int i=0; i < result.length; ++i)
			result[i] = new UnitPoint3D(points[i], unit);
		
		return result;
	}
	
	/**
	 * Both corners are read in ll's unit, so the result is in that unit cubed; for example,
	 * (0,0,0) and (2,3,4) give 24. A negative factor appears if ur lies below ll on any axis.
	 */
	public static UnitDouble calcVolume(UnitPoint3D ll, UnitPoint3D ur)
	{
		Unit unit = ll.getUnit();
		Point3d p0 = ll.getPoint3dValue(unit);
		Point3d p1 = ur.getPoint3dValue(unit);
		double volume = (p1.x-p0.x)*(p1.y-p0.y)*(p1.z-p0.z);
		return new UnitDouble(volume, unit.pow(3));
	}
	
	/**
	 * Get the closest axis to the given vec [-x, +x, -y, +y, -z, +z]
	 * @param vec the vector to check.
	 * @return the closest axis direction.
	 */

	public static Vector3d getClosestAxis(Vector3d vec)
	{
		Vector3d closestAxis = Geometry.VEC3D_XNEG;
		double closestDiff = Double.MAX_VALUE;
		double dx = vec.dot(Geometry.VEC3D_XPOS);
		double dy = vec.dot(Geometry.VEC3D_YPOS);
		double dz = vec.dot(Geometry.VEC3D_ZPOS);
		
		double diffx = Math.abs(Math.abs(dx) - 1.0);
		double diffy = Math.abs(Math.abs(dy) - 1.0);
		double diffz = Math.abs(Math.abs(dz) - 1.0);
		if(diffx < closestDiff)
		{ closestAxis = (dx < 0) ? Geometry.VEC3D_XNEG : Geometry.VEC3D_XPOS; closestDiff = diffx; }
		if(diffy < closestDiff)
		{ closestAxis = (dy < 0) ? Geometry.VEC3D_YNEG : Geometry.VEC3D_YPOS; closestDiff = diffy; }
		if(diffz < closestDiff)
		{ closestAxis = (dz < 0) ? Geometry.VEC3D_ZNEG : Geometry.VEC3D_ZPOS; closestDiff = diffz; }
		
		return closestAxis;
	}
}
