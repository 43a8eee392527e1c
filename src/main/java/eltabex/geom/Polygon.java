/*
 * An N-vertex primitive whose points, normal and properties are fixed at construction; when no
 * normal is supplied, it is derived from the first three vertices through Geometry.calcNormal.
 * Equality needs the same normal, properties and vertex sequence up to a cyclic shift, and the
 * hash sums the same parts, so rotated vertex lists hash alike.
 */
package eltabex.geom;

import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.util.theUtil;

/**
 * An N-point polygon.
 */
public class Polygon implements IPrimitive
{
	private static final long serialVersionUID = 1L;
	
	private final Point3d[] d_points;
	
	private final Vector3d d_normal;
	
	private final PrimProps d_props;
	
	/**
	 * Create a planar polygon with the given vertices.
	 * @param vertices the vertices of this Polygon.
	 */
	public Polygon(PrimProps props, Point3d... vertices)
	{
		// At least three vertices are needed, or indexing the array throws
		// ArrayIndexOutOfBoundsException.
		this(props, Geometry.calcNormal(vertices[0], vertices[1], vertices[2]), vertices);
	}
	
	/**
	 * Create a Polygon with the given normal.
	 * @param vertices Vertices of this Polygon.
	 * @param normal Normal.
	 */
	public Polygon(PrimProps props, Vector3d normal, Point3d... vertices)
	{
		// The caller's array is kept as passed, and getPoints hands out that same array.
		this.d_points = vertices;
		this.d_props = props;
		this.d_normal = (normal != null) ? normal : Geometry.calcNormal(vertices[0], vertices[1], vertices[2]); 
	}
	
	public Object clone()
	{
		try { return super.clone(); } catch(CloneNotSupportedException cnse) 
		{ assert(false); return null; } // should not occur
	}
	
	public PrimProps getProps()
	{ return d_props; }
	
	public Point3d[] getPoints()
	{ return d_points; }
	
	public Vector3d getNormal()
	{ return d_normal; }
	
	/**
	 * Compares |normal·axis| with 1 within 1e-6; for example, a normal of (-1,0,0) gives |−1|−1 =
	 * 0, so it counts as parallel to X.
	 */
	public boolean isParallelX()
	{ return Math.abs(Math.abs(d_normal.dot(Geometry.VEC3D_XPOS)) - 1.0) < 1e-6; }
	
	public boolean isParallelY()
	{ return Math.abs(Math.abs(d_normal.dot(Geometry.VEC3D_YPOS)) - 1.0) < 1e-6; }

	public boolean isParallelZ()
	{ return Math.abs(Math.abs(d_normal.dot(Geometry.VEC3D_ZPOS)) - 1.0) < 1e-6; }

	public boolean equals(Object ob)
	{
		if(!(ob instanceof Polygon))
			return false;
		Polygon oPoly = (Polygon) ob;		
		
		return d_normal.equals(oPoly.d_normal) 
				&& theUtil.equal(d_props, oPoly.d_props)
				&& equalGeom(oPoly);
	}

	/**
	 * Vertex lists match when one is a rotation of the other in the same winding direction.
	 */
	public boolean equalGeom(Polygon oPoly)
	{
		if(d_points.length != oPoly.d_points.length)
			return false;

		// Finds where this polygon's first vertex sits in the other; for [A,B,C] against [C,A,B]
		// it stops at 1, then B is checked against index 2 and C against index 0.
		int aligned_pos = 0;
		{
			Point3d p0 = d_points[0];
			for(; aligned_pos < d_points.length; ++aligned_pos)
				if(p0.equals(oPoly.d_points[aligned_pos]))
					break;
			
			if(aligned_pos >= d_points.length)
				return false;
		}

		for(int i=1; i < d_points.length; ++i)
			if(!d_points[i].equals(oPoly.d_points[(i+aligned_pos) % d_points.length]))
				return false;
		
		return true;
	}
	
	/**
	 * Point hashes are summed, so order does not matter; this keeps hashes equal for the cyclic
	 * shifts that equalGeom accepts.
	 */
	public int hashCode()
	{
		int result = ((d_props != null) ? d_props.hashCode() : 0) + d_normal.hashCode();
		
		for(Point3d p : d_points)
			result += p.hashCode();
		
		return result;
	}

	/**
	 * Builds new points offset by vec and leaves this polygon's own points unchanged.
	 */
	public Point3d[] translatePoints(Vector3d vec)
	{
		Point3d[] result = new Point3d[d_points.length];

		for(int i=0; i < result.length; ++i)
		{
			Point3d p = d_points[i];
			result[i] = new Point3d(p.x + vec.x, p.y + vec.y, p.z + vec.z);
		}
		
		return result;
	}
	
	public void getBoundingBox(AABox box)
	{ box.add(d_points); }	

	public void explode(Collection<IPrimitive> geom_entries)
	{ geom_entries.add(this); }	
}
