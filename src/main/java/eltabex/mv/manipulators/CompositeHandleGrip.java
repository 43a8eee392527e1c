package eltabex.mv.manipulators;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.geom.IManipulatable;

public class CompositeHandleGrip<T extends IManipulatable> extends AbstractHandleGrip<T> {
	private Collection<? extends IHandleGrip<T>> d_grips;
	
	public CompositeHandleGrip(IHandle<T> handle, Collection<? extends IHandleGrip<T>> grips) {
		super(handle);
		d_grips = grips;
	}
	
	public void setGrips(Collection<IHandleGrip<T>> grips) {
		d_grips = grips;
	}

	/**
	 * Sits on the handle itself, not offset like the directional grips.
	 */
	public Point3d getLocation() {
		return getAttachedHandle().getLocation();
	}

	public Collection<Vector3d> getConstrainingDirections() {
		Collection<Vector3d> directions = new ArrayList<Vector3d>();
		for(IHandleGrip<T> grip : d_grips) {
			directions.addAll(grip.getConstrainingDirections());
		}
		return directions;
	}
	
	/**
	 * Sub-grips share the active state so they are activated together with the composite.
	 */
	public void setActive(boolean active) {
		super.setActive(active);
		for(IHandleGrip<T> grip : d_grips) {
			grip.setActive(active);
		}
	}

	/**
	 * Each grip is individually constrained, then they are all summed to form the new constrained
	 * point for the overall composite grip.
	 */
	public Point3d constrainPoint(Vector3d normal, Point3d newPoint) {
		// Copied so the subtraction below cannot alter the handle's location.
		Point3d s = new Point3d(getLocation());
		Point3d av = new Point3d(0, 0, 0);
		
		for(IHandleGrip<T> grip : d_grips) {
			Point3d p = grip.constrainPoint(normal, newPoint);
			if(p == null) continue;	// not constrained to a specific location
			// offset the constrained point by s
			p.sub(s);
			av.add(p);
		}
		// Never returns null. With no usable sub-grips the result is the handle location.
		av.add(s);
		return av;
	}
}
