/*
 * Scales geometry about a base point with separate factors per axis, as a TransformTask. The
 * constructor converts the base to the geometry length unit and copies the factors. For iteration
 * k, the factors are raised to the power k and combined as T(base)·S·T(−base). Copy mode therefore
 * scales each successive copy by one more factor step.
 */
package eltabex.domain.tasks;

import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.domain.IGeom;
import eltabex.geom.Geometry;

import melvotra.geometry.Util;
import melvotra.units.UnitPoint3D;
import melvotra.util.Task;

public class ScaleTask extends TransformTask {

	private final Point3d d_base;
	private final Tuple3d d_scale;

	public ScaleTask(
		PyroMod mediator,
		Collection<? extends IGeom> objs,
		int mode,
		int n,
		UnitPoint3D base,
		Tuple3d scale
	) {
		super(mediator, objs, mode, n);
		d_base = base.getPoint3dValue(Geometry.GEOM_LENGTH_UNIT);
		d_scale = new Vector3d(scale);
	}

	protected Object getXFormForIteration(int iter) {
		Transform transform = new Transform();
		transform.d_scale = new Vector3d();
		// Powers compound the scale per iteration: an x factor of 2 gives 2 at iteration 1 and 8
		// at iteration 3, and iteration 0 would give 1.
		transform.d_scale.x = Math.pow(d_scale.x, iter);
		transform.d_scale.y = Math.pow(d_scale.y, iter);
		transform.d_scale.z = Math.pow(d_scale.z, iter);

		// Right-multiplication applies the steps to a point in reverse order: shift by −base,
		// scale about the origin, then shift back, so the base point stays fixed.
		transform.d_matrix = Util.translateMat(d_base.x, d_base.y, d_base.z);
		transform.d_matrix.mul(Util.scaleMat(
			transform.d_scale.x,
			transform.d_scale.y,
			transform.d_scale.z
		));
		transform.d_matrix.mul(Util.translateMat(-d_base.x, -d_base.y, -d_base.z));
		return transform;
	}

	protected Task taskTransformObject(IGeom geom, Object xForm) {
		assert xForm instanceof Transform;
		return geom.taskTransform(((Transform)xForm).d_matrix);
	}

	private static class Transform {
		private Tuple3d d_scale;
		private Matrix4d d_matrix;
	}

}
