/*
 * Rotates geometry about an axis through a base point, as a TransformTask. The constructor
 * converts the base to the geometry length unit and the angle to radians, and copies the axis. For
 * iteration k, getXFormForIteration builds the matrix T(base)·R(axis, k·angle)·T(−base). Copy mode
 * therefore places each successive copy one further angle step around the axis.
 */
package eltabex.domain.tasks;

import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;

import eltabex.PyroMod;
import eltabex.domain.IGeom;
import eltabex.geom.Geometry;

import melvotra.geometry.Util;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.Task;

public class RotateTask extends TransformTask {

	private final Point3d d_base;
	private final Vector3d d_rotateAxis;
	private final double d_angle;

	public RotateTask(
		PyroMod mediator,
		Collection<? extends IGeom> objs,
		int mode,
		int n,
		UnitPoint3D base,
		Vector3d rotateAxis,
		UnitDouble angle
	) {
		super(mediator, objs, mode, n);
		d_base = base.getPoint3dValue(Geometry.GEOM_LENGTH_UNIT);
		d_rotateAxis = new Vector3d(rotateAxis);
		d_angle = angle.getValue(SI.RADIAN);
	}

	protected Object getXFormForIteration(int iter) {
		Transform transform = new Transform();
		// The angle grows linearly with the iteration: a 30° step at iteration 3 rotates by 90°.
		transform.d_angle = d_angle * iter;
		transform.d_matrix = Util.translateMat(d_base.x, d_base.y, d_base.z);
		// Each mul multiplies on the right, so a point is first shifted by −base, then rotated
		// about the origin, then shifted back, which turns it about the base point.
		transform.d_matrix.mul(Util.rotMat(d_rotateAxis.x, d_rotateAxis.y, d_rotateAxis.z, transform.d_angle));
		transform.d_matrix.mul(Util.translateMat(-d_base.x, -d_base.y, -d_base.z));
		return transform;
	}

	protected Task taskTransformObject(IGeom geom, Object xForm) {
		assert xForm instanceof Transform;
		// Only the matrix reaches the geometry; the stored angle plays no part in the task.
		return geom.taskTransform(((Transform)xForm).d_matrix);
	}

	private static class Transform {
		private double d_angle;
		private Matrix4d d_matrix;
	}

}
