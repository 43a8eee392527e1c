/*
 * A single-location primitive that holds its Point3d and properties as given; exploding adds
 * itself, and bounding grows the box by its one location.
 */
package eltabex.geom;

import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.util.theUtil;

/**
 * A simple point in 3-d space.
 */
public class Point implements IPrimitive
{
	private static final long serialVersionUID = 1L;
	private Point3d d_location;
	private PrimProps d_props;

	// constructor:
	public Point ( PrimProps props, Point3d p )
	{
		d_location = p;
		d_props = props;
	}

	public boolean equals (Object ob)
	{
		if ( !(ob instanceof Point)) return false;
		Point oPoint = (Point) ob;
		// Equal only when the other object is a Point with an equal location and matching
		// properties.
		return d_location.equals(oPoint.d_location)
				&& theUtil.equal(d_props, oPoint.d_props);
	}

	public Point3d[] getPoints()
	{ return new Point3d[] {d_location}; }

	/**
	 * A point has no surface, so it reports the shared constant +Z vector.
	 */
	public Vector3d getNormal()
	{ return Geometry.VEC3D_ZPOS; }

	public PrimProps getProps()
	{ return d_props; }

	public void explode( Collection<IPrimitive> geom_entries )
	{ geom_entries.add(this); }

	public void getBoundingBox (AABox box)
	{
		box.add (d_location);
	}
}
