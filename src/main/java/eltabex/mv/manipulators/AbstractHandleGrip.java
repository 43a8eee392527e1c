package eltabex.mv.manipulators;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.IManipulatable;

import melvotra.util.KeyableObject;

/**
 * Base for grips attached to one handle. Subclasses supply getLocation and constrainPoint, which
 * the move methods below rely on.
 */
public abstract class AbstractHandleGrip<T extends IManipulatable> extends KeyableObject implements IHandleGrip<T> {
	private IHandle<T> d_attachedHandle = null;
	private boolean d_active = false;
	private double d_distFromHandle = 0.0;
	
	public AbstractHandleGrip(IHandle<T> handle) {
		d_attachedHandle = handle;
	}

	public IHandle<T> getAttachedHandle() {
		return d_attachedHandle;
	}

	public double getDistFromHandle() {
		return d_distFromHandle;
	}

	public void setDistFromHandle(double distFromHandle) {
		d_distFromHandle = distFromHandle;
	}

	public void setActive(boolean active) {
		d_active = active;
	}
	
	public boolean isActive() {
		return d_active;
	}
	
	/**
	 * Modifies the location of the parent handle, based on the following parameters
	 * @param def the definition of the active plane
	 * @param newPoint a non-null point that is guaranteed to be on the active plane
	 * @return true if this grip requires that an undo action be queued
	 */
	public boolean modifyHandleLocation(Vector3d def, Point3d newPoint) {
		// The constrained point becomes the handle's new location directly. No offset between grip
		// and handle is applied, unlike modifyGripLocation.
		Point3d attemptedGripPoint = constrainPoint(def, newPoint);
		// A null constrained point means no move and no undo entry.
		if(attemptedGripPoint == null) return false;
		
		return getAttachedHandle().modifyHandleLocation(def, attemptedGripPoint);
	}
	
	/**
	 * Moves this grip to the new location.
	 * @param def the Plane that determines the direction
	 * @param newPoint the new location of the handle
	 * @return true if moving the grip requires that an undo action be queued
	 */
	public boolean modifyGripLocation(Vector3d def, Point3d newPoint) {
		// Dragging a point equal to the current grip location is treated as no change, so no undo
		// is queued.
		final Point3d I = getLocation();
		Point3d attemptedGripPoint = constrainPoint(def, newPoint);
		if(attemptedGripPoint == null || attemptedGripPoint.equals(I)) return false;
		
		// translate this grip and the parent handle by the same amount
		Vector3d gripTranslation = new Vector3d();
		// The handle moves by the grip's delta so the grip keeps its offset from the handle.
		gripTranslation.sub(attemptedGripPoint, I);
		// This point is added to in place, so the handle's getLocation must return a new point.
		Point3d newHandlePoint = getAttachedHandle().getLocation();
		newHandlePoint.add(gripTranslation);
		
		return getAttachedHandle().modifyHandleLocation(def, newHandlePoint);
	}
	
	/**
	 * Returns the distance, in pixels, the grip should appear at from the parent handle to prevent
	 * interference in entering 3d coordinates, by default 30.0 pixels.
	 * @return the recommended pixel distance
	 */
	public double getPixelDistFromHandle() {
		// Fixed value, independent of the distance set with setDistFromHandle.
		return GRIP_PIXEL_DISTANCE;
	}
	
	public boolean modifiesObjects() {
		return true;
	}
	
	private final static double GRIP_PIXEL_DISTANCE = 30.0;
}
