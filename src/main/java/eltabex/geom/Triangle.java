/*
 * A Polygon subtype whose constructors forward unchanged; equals also requires a Triangle, so a
 * Quad with matching vertices is not equal to it.
 */
package eltabex.geom;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A simple planar, single-sided surface consisting of 3 vertices.
 */
public class Triangle extends Polygon
{
	private static final long serialVersionUID = 1L;

	public Triangle(PrimProps props, Point3d... vertex)
	{ super(props, vertex); }
	
	public Triangle(PrimProps props, Vector3d normal, Point3d... vertex)
	{ super(props, normal, vertex); }
	
	public boolean equals(Object ob)
	{
		if(ob instanceof Triangle)
			return super.equals (ob);
		return false;
	}


}
