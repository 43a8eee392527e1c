/*
 * Extrudes along the attached handle's face normals: these replace the null direction, and only
 * the first of them is used for placement and projection.
 */
package eltabex.mv.manipulators;

import java.util.Collection;

import javax.vecmath.Vector3d;

import eltabex.domain.geom.IManipulatable;

public class ExtrudeFaceGrip<T extends IManipulatable> extends DirectionalHandleGrip<T> {
	public ExtrudeFaceGrip(IHandle<T> attachedHandle, double dist) {
		super(attachedHandle, null, dist);
	}

	public Collection<Vector3d> getConstrainingDirections() {
		return getAttachedHandle().getAttachedFaceNormals();
	}
}
