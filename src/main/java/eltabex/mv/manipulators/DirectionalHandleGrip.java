/*
 * Gives a grip that moves its handle only along one unit direction. The grip sits a set distance
 * from the handle along that direction, and constrainPoint projects a dragged point onto the line
 * through the handle, which AbstractHandleGrip then passes on to the handle.
 */
package eltabex.mv.manipulators;

import java.util.Arrays;
import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.IManipulatable;

/**
 * Idea for this grip is to provide a grip that moves objects in only the handle's constraining 
 * directions.
 */
public class DirectionalHandleGrip<T extends IManipulatable> extends AbstractHandleGrip<T> {
	public static final double DEFAULT_GRIP_DISTANCE = 1.0;
	
	private Vector3d d_direction;
	
	public DirectionalHandleGrip(IHandle<T> attachedHandle, Vector3d direction) {
		this(attachedHandle, direction, DEFAULT_GRIP_DISTANCE);
	}
	
	/**
	 * The direction is copied before being normalized, so the caller's vector is left unchanged;
	 * constrainPoint needs unit length for the dot product to act as a distance.
	 */
	public DirectionalHandleGrip(IHandle<T> attachedHandle, Vector3d direction, double distFromHandle) {
		super(attachedHandle);
		if(direction != null) {
			d_direction = new Vector3d(direction);
			d_direction.normalize();
		} else {
			// not constrained by a direction, acts like a freelocation
			d_direction = null;
		}
		
		setDistFromHandle(distFromHandle);
	}
	
	/**
	 * Unlike the constructor, this stores the given vector itself, not a normalized copy.
	 */
	public void setDirection(Vector3d direction) {
		d_direction = direction;
	}
	
	public Point3d getLocation() {
		Point3d p = new Point3d(getConstrainingDirections().iterator().next());
		p.scale(getDistFromHandle());
		p.add(getAttachedHandle().getLocation());
		return p;
	}

	public Collection<Vector3d> getConstrainingDirections() {
		return Arrays.asList(d_direction);
	}
	
	/**
	 * Example: handle at (1,1,1), direction (0,0,1) and newPoint (4,2,5) give offset (3,1,4),
	 * which projects to 4, so the result is (1,1,5).
	 */
	public Point3d constrainPoint(Vector3d def, Point3d newPoint) {
		final Point3d I = getAttachedHandle().getLocation();
		final Vector3d tVelocity = new Vector3d();
		tVelocity.sub(newPoint, I);
		final Vector3d constrainingDirection = getConstrainingDirections().iterator().next();
		final double projLength = constrainingDirection.dot(tVelocity);
		final Point3d projPoint = new Point3d(constrainingDirection);
		projPoint.scale(projLength);
		projPoint.add(I);
		return projPoint;
	}
}
