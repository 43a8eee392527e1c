package eltabex.geom;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * An interface for geometry primitives.
 */
public interface IPrimitive extends IGeom 
{
	/**
	 * Get the properties associated with this primitive such as the surface definition.
	 * @return the properties.
	 */
	public PrimProps getProps();

	/**
	 * Return the positions of the primitive points in 3-d space.
	 * @return the points associated with this primitive.
	 */
	public Point3d[] getPoints();
	
	/**
	 * Return the normal associated with this primitive (this only makes sense for multi-dimensional things, e.g. surfaces).
	 * @return the normal to this primitive.
	 */
	public Vector3d getNormal();
}
