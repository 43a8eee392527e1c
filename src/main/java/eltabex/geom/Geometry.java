package eltabex.geom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Converter;
import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.geometry.AABox;
import melvotra.units.UnitPoint3D;
import melvotra.util.FilteredCollection;

/**
 * A collection of eltabex geometry components. Basic geometric primitives (e.g. lines and points in 3D space) are represented.
 * The primitives can be collected, or exploded into primitives.<br>
 * <br>Primitive types:
 *  <ul>
 *  <li> Point
 *  <li> LineSeg
 *	<li> Triangle
 *	<li> Quad
 *	</ul>
 */
public class Geometry implements Serializable
{
	/**
	 * Entries are held by reference and may mix composite geometry with primitives until explode()
	 * is called.
	 */
	static final long serialVersionUID = 1L;
	private final Collection<IGeom> d_geom = new ArrayList<IGeom>();
	
	public static final Unit GEOM_LENGTH_UNIT = SI.METER;
	public static final Unit GEOM_ANGLE_UNIT = NonSI.DEGREE_ANGLE;
	
	/**
	 * These are mutable shared instances that getNormal and getClosestAxis return directly, so
	 * callers must not modify them.
	 */
	public static final Tuple3d TUP3D_ZERO = new Point3d(0,0,0);
	
	public static final Vector3d VEC3D_XPOS = new Vector3d(1,0,0);
	public static final Vector3d VEC3D_XNEG = new Vector3d(-1,0,0);
	public static final Vector3d VEC3D_YPOS = new Vector3d(0,1,0);
	public static final Vector3d VEC3D_YNEG = new Vector3d(0,-1,0);	
	public static final Vector3d VEC3D_ZPOS = new Vector3d(0,0,1);
	public static final Vector3d VEC3D_ZNEG = new Vector3d(0,0,-1);
	
	
	public static final Point3d PNT3D_XPOS = new Point3d(1,0,0);
	public static final Point3d PNT3D_XNEG = new Point3d(-1,0,0);
	public static final Point3d PNT3D_YPOS = new Point3d(0,1,0);
	public static final Point3d PNT3D_YNEG = new Point3d(0,-1,0);	
	public static final Point3d PNT3D_ZPOS = new Point3d(0,0,1);
	public static final Point3d PNT3D_ZNEG = new Point3d(0,0,-1);

	public void add(IGeom... geoms)
	{ d_geom.addAll(Arrays.asList(geoms)); }
	
	public void add(Collection<? extends IGeom> geoms)
	{ d_geom.addAll(geoms); }

	/**
	 * Explode all geometry entries into primitives.
	 */
	public void explode()
	{
		// Results go to a separate list because adding to d_geom while iterating it would throw
		// ConcurrentModificationException.
		Collection<IPrimitive> geom_entries = new ArrayList<IPrimitive>();
		for(IGeom primitive : d_geom) primitive.explode(geom_entries);
		// An entry whose explode adds nothing is dropped here.
		d_geom.clear();
		d_geom.addAll(geom_entries);
	}
	
	/// Accessors.

	/**
	 * Add the entries of another geometry to this collection.
	 */

	public void addGeometry(Geometry geom)
	{ d_geom.addAll(geom.d_geom); }

	public void clear()
	{ d_geom.clear(); }

	/**
	 * This is the live backing collection, so a caller's changes alter this geometry.
	 */
	public Collection<IGeom> get()
	{ return d_geom; }

	public <T extends IGeom> Collection<T> get(Class<T> type)
	{ return new FilteredCollection <T> (d_geom, type); }

	public AABox getBounds()
	{
		// With no entries, the box is returned as constructed.
		AABox box = new AABox();
		getBounds(box, d_geom);
		return box;
	}

	private AABox getBounds(AABox box, Collection<? extends IGeom> geoms)
	{
		for(IGeom primitive : geoms) primitive.getBoundingBox(box);
		return box;		
	}

	/**
	 * Calculate the normal vector for the given points, for a right-handed coordinate system.
	 */
	public static Vector3d calcNormal(Point3d p0, Point3d p1, Point3d p2)
	{
		// With p0=(0,0,0), p1=(1,0,0), p2=(0,1,0): v1=(-1,0,0), v2=(0,-1,0), and the cross product
		// is (0,0,1), so counter-clockwise points face +z.
		Vector3d v1 = new Vector3d(); v1.sub(p0, p1);
		Vector3d v2 = new Vector3d(); v2.sub(p0, p2);
		Vector3d normal = new Vector3d(); normal.cross(v1, v2);
		
		// Collinear or repeated points give a zero cross product, which has no direction to
		// normalize.
		normal.normalize();
		
		return normal;
	}
		
	/**
	 * Transform a copy of the given point.
	 */
	public static Point3d xform(Matrix4d mat, Point3d p)
	{
		Point3d ret = new Point3d(p);
		// For points, the matrix translation is applied.
		mat.transform(ret);
		return ret;
	}
	
	public static UnitPoint3D xform(Matrix4d mat, UnitPoint3D p)
	{
		// The transform works in meters, so matrix translations are in meters. For example,
		// (100,0,0) cm moved +1 in x becomes 2 m, which is returned as 200 cm.
		Point3d pd = p.getPoint3dValue(GEOM_LENGTH_UNIT);
		mat.transform(pd);
		Unit unit = p.getUnit();
		Converter cnvt = GEOM_LENGTH_UNIT.getConverterTo(unit);

		return new UnitPoint3D(cnvt.convert(pd.x), cnvt.convert(pd.y), cnvt.convert(pd.z), unit);		
	}
	
	/**
	 * Transform a copy of the given direction/vector.
	 */
	public static Vector3d xform(Matrix4d mat, Vector3d v)
	{
		Vector3d ret = new Vector3d(v);
		// For vectors, Matrix4d applies only the upper 3x3 part, so translation is ignored.
		mat.transform(ret);
		return ret;
	}
}
