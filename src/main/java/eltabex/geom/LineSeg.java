/*
 * A line segment is stored as a Polygon with its normal fixed to +Z, so no normal is derived from
 * its vertices.
 */
package eltabex.geom;

import javax.vecmath.Point3d;

/**
 * A line segment given by its points.
 */
public class LineSeg extends Polygon
{
	static final long serialVersionUID = 1L;
	
	public LineSeg(PrimProps props, Point3d... vertex)
	{ super(props, Geometry.VEC3D_ZPOS, vertex); }

	public boolean equals(Object ob)
	{
		if(ob instanceof LineSeg)
			return super.equals (ob);
		return false;
	}
}
