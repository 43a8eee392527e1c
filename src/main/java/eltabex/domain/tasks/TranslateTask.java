/*
 * Translates geometry by an offset converted to the geometry length unit, as a TransformTask.
 * Iteration k moves by k times the offset, so copies are spaced evenly along it.
 */
package eltabex.domain.tasks;

import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import eltabex.PyroMod;
import eltabex.domain.IGeom;
import eltabex.geom.Geometry;

import melvotra.geometry.Util;
import melvotra.units.UnitPoint3D;
import melvotra.util.Task;

public class TranslateTask extends TransformTask {

	private final Point3d d_offset;

	public TranslateTask(
		PyroMod mediator,
		Collection<? extends IGeom> objs, int mode, int n,
		UnitPoint3D offset
	) {
		super(mediator, objs, mode, n);
		d_offset = offset.getPoint3dValue(Geometry.GEOM_LENGTH_UNIT);
	}

	protected Object getXFormForIteration(int iter) {
		Point3d offset = new Point3d(d_offset);
		// Scaling a copy leaves d_offset unchanged; an offset of (1,0,2) at iteration 3 becomes
		// (3,0,6).
		offset.scale(iter);

		Transform transform = new Transform();
		transform.d_offset = offset;
		transform.d_matrix = Util.translateMat(offset.x, offset.y, offset.z);
		return transform;
	}

	protected Task taskTransformObject(IGeom geom, Object xForm) {
		assert xForm instanceof Transform;
		return geom.taskTransform(((Transform)xForm).d_matrix);
	}

	private static class Transform {
		private Point3d d_offset;
		private Matrix4d d_matrix;
	}

}
