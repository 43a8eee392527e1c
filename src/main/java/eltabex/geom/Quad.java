/*
 * A Polygon subtype whose constructors forward to Polygon; equality also requires a Quad.
 */
package eltabex.geom;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A simple planar, single-sided surface consisting of 4 vertices.
 */
public class Quad extends Polygon
{
	static final long serialVersionUID = 1L;
	
	public Quad(PrimProps pProps, Point3d... vertex)
	{ super(pProps, vertex); }
	
	public Quad(PrimProps pProps, Vector3d normal, Point3d... vertex)
	{
		super(pProps, normal, vertex); 
	}
	
	public boolean equals(Object ob)
	{
		if(ob instanceof Quad)
			return super.equals (ob);
		return false;
	}
	
	/**
	 * Only the vertices move, so the properties and normal carry over unchanged to the new Quad.
	 */
	public Quad translate(Vector3d vec)
	{
		Point3d[] pvec = translatePoints(vec);
		return new Quad(getProps(), getNormal(), pvec);
	}
}
