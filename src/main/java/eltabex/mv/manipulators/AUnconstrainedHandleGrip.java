/*
 * A grip that leaves the proposed point unchanged in constrainPoint and reports the positive X, Y
 * and Z axes as its constraining directions.
 */
package eltabex.mv.manipulators;

import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.IManipulatable;
import eltabex.geom.Geometry;

public abstract class AUnconstrainedHandleGrip <T extends IManipulatable> extends AbstractHandleGrip<T>
{
	private final Collection<Vector3d> d_dirs;

	public AUnconstrainedHandleGrip(IHandle<T> handle)
	{
		super(handle);
		d_dirs 				= new Vector<Vector3d>(3); 
		d_dirs.add(Geometry.VEC3D_XPOS);
		d_dirs.add(Geometry.VEC3D_YPOS);
		d_dirs.add(Geometry.VEC3D_ZPOS);
	}



	public Collection<Vector3d> getConstrainingDirections()
	{
		return d_dirs;
	}


	public Point3d constrainPoint(Vector3d pointVec, Point3d p2)
	{
		return p2;
	}
	
}
