/*
 * Rotates the attached geometry about an axis through a pivot handle placed at the centre of those
 * objects. The handle carries three grips: a reference arm, a rotate arm, and a base grip that
 * moves the pivot. The signed angle from the reference arm to the rotate arm about the axis
 * defines the rotation matrix passed to each object's transform task. updateWorkingObjects reads
 * the allowed-rotation value that GeomUtil reports for the objects and axis. From it, the angle
 * snapper is set to force a PI/2 angle, force zero, or stay off, and then the handle is re-aimed.
 * The forward and inverse matrices are cached and cleared whenever the axis or the angle changes.
 */
package eltabex.mv.manipulators;

import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;

import eltabex.domain.IGeom;
import eltabex.geom.Geometry;
import eltabex.mv.PolarSnapper;
import eltabex.mv.Snapper;
import eltabex.util.GeomUtil;

import melvotra.units.UnitDouble;
import melvotra.util.Memento;
import melvotra.util.Task;
import melvotra.util.theUtil;

public class RotateManipulator extends ATransformManipulator {
	/**
	 * True when allowed rotation is anything other than 2. getSnapper returns no snapper while
	 * this is false.
	 */
	private boolean d_snapAngle = false;
	private final PolarSnapper d_angleSnapper;
	/**
	 * Points along negative Z until setDesiredRotateAxis is called. updateWorkingObjects gives
	 * this axis to both the snapper and the handle.
	 */
	private Vector3d d_desiredRotateAxis = new Vector3d(0, 0, -1);

	public RotateManipulator() {
		d_angleSnapper = new PolarSnapper();
	}

	/**
	 * Offers the angle snapper only while a manipulation is running, snapping is enabled and the
	 * base grip is not active. Dragging the pivot therefore never snaps to angles. A null result
	 * makes RotateTool.snapPoint fall back to default snapping.
	 */
	public Snapper getSnapper() {
		return isManipulating()
				&& !getRotateHandle().d_baseGrip.isActive() && d_snapAngle ?
				d_angleSnapper : null;
	}

	@Override
	protected TransformHandle createHandle() {
		return new FDSORotateHandle();
	}

	public FDSORotateHandle getRotateHandle() {
		return (FDSORotateHandle) getDefaultHandle();
	}

	@Override
	protected Task taskTransformObject(final IGeom obj) {
		// Uses the handle's cached matrix, so the angle must already reflect the last arm drag
		// when tasks are built.
		return obj.taskTransform(getRotateHandle().getTransform());
	}

	@Override
	protected IHandleGrip getDefaultGrip() {
		return getRotateHandle().getDefaultGrip();
	}

	@Override
	public Map<IGeom, IGeom> startManipulating(IHandleGrip<IGeom> grip) {
		// Polar snapping measures around the pivot, so the snapper's base point must be set before
		// the manipulation starts.
		d_angleSnapper.setBasePoint(getRotateHandle().getLocation());
		return super.startManipulating(grip);
	}

	public void setDesiredRotateAxis(Vector3d axis) {
		d_desiredRotateAxis = axis;
		// Allowed rotation depends on the axis, so changing the axis reapplies the snap rules to
		// the currently attached objects.
		updateWorkingObjects(getAttachedObjects());
	}

	public void updateWorkingObjects(Collection<? extends IGeom> objs) {
		int allowedRot = GeomUtil.getDOG(objs).getAllowedRotation(GeomUtil
				.getDOGAxis(d_desiredRotateAxis));

		// Example: a value of 1 forces a PI/2 angle on the snapper, and 2 turns snapping off. Any
		// other value, such as 0, forces an angle of 0 so that no rotation can be produced.
		if (allowedRot == 1) {
			d_angleSnapper.setAngle(new UnitDouble(Math.PI / 2, SI.RADIAN));
			d_angleSnapper.setSnapRequired(true);
			d_snapAngle = true;
		} else if (allowedRot == 2) {
			d_snapAngle = false;
			d_angleSnapper.setSnapRequired(false);
		} else {
			//last case: no rotation... snap to zero
			d_angleSnapper.setAngle(new UnitDouble(0.0, SI.RADIAN));
			d_angleSnapper.setSnapRequired(true);
			d_snapAngle = true;
		}

		// The axis is set on both the snapper and the handle before the handle is recentred. The
		// reference arm is then taken from the snapper. setReferenceArm also rotates the rotate
		// arm by the current angle, so the two arms keep their separation.
		d_angleSnapper.setAxis(d_desiredRotateAxis);
		getRotateHandle().setRotateAxis(d_desiredRotateAxis);
		getRotateHandle().resetLocationToCenterOfObjects(objs);
		getRotateHandle().setReferenceArm(d_angleSnapper.getReference());
	}

	/**
	 * Pivot handle for a rotation. The angle is derived from two arm grips, never stored
	 * independently of them, and the matrices are built lazily from that angle.
	 */
	public class FDSORotateHandle extends TransformHandle {
		private final Collection<IHandleGrip<IGeom>> d_grips;
		private final RotationalHandleGrip<IGeom> d_rotateGrip;
		private final RotationalHandleGrip<IGeom> d_referenceGrip;
		private final IHandleGrip<IGeom> d_baseGrip;
		/**
		 * setRotateAxis replaces this with a new copy and passes it on to both arm grips.
		 */
		private Vector3d d_rotAxis;

		private double d_angleRad; //angle between current and reference arm
		/**
		 * A null value means stale. getTransform and getInvTransform rebuild these matrices on
		 * demand.
		 */
		private Matrix4d d_xform;
		private Matrix4d d_invXform;

		public FDSORotateHandle() {
			super();
			d_rotAxis = new Vector3d(Geometry.VEC3D_ZPOS);
			// Both arms start along +X with length 1. The reference grip applies its 0.75
			// shortening to that length.
			d_rotateGrip = new RotationalHandleGrip<IGeom>(this, d_rotAxis, Geometry.VEC3D_XPOS, 1);
			d_referenceGrip = new ShortenedRotationalHandleGrip(this, d_rotAxis, Geometry.VEC3D_XPOS, 1);
			d_baseGrip = new MoveBaseGrip();
			// Dragging the rotate arm recomputes the angle. Dragging the reference arm instead
			// keeps the angle and carries the rotate arm with it.
			d_rotateGrip.addArmModifiedListener(new RotationalHandleGrip.IArmModifiedListener<IGeom>() {
				@Override
				public void armatureChanged(RotationalHandleGrip<IGeom> c) {
					updateAngle();
				}
			});

			d_referenceGrip.addArmModifiedListener(new RotationalHandleGrip.IArmModifiedListener<IGeom>(){
				@Override
				public void armatureChanged(RotationalHandleGrip<IGeom> c) {
					updateReferenceArm();
				}
			});

			d_grips = new Vector<IHandleGrip<IGeom>>(3);
			d_grips.add(d_rotateGrip);
			d_grips.add(d_referenceGrip);
			d_grips.add(d_baseGrip);
			// Starts the pivot at the centre of the attached objects.
			resetLocationToCenterOfObjects();
		}

		@Override
		public Collection<IHandleGrip<IGeom>> getGrips() {
			return d_grips;
		}

		@Override
		public int getDisplayMode() {
			return DISPLAY_FULL;
		}

		public IHandleGrip<IGeom> getDefaultGrip() {
			return d_baseGrip;
		}

		private void invalidateTransforms() {
			d_xform = null;
			d_invXform = null;
		}

		@Override
		public Memento memento() {
			return new StateMemento();
		}

		@Override
		public void restore(Memento m) {
			// The axis is restored first because setAxis on the grips rotates their arms. Setting
			// the arms afterwards overwrites that rotation with the saved arms, and updateAngle
			// then recomputes the angle and clears the caches.
			assert m instanceof StateMemento;
			final StateMemento sm = (StateMemento)m;
			setRotateAxis(sm.d_rotAxis);
			d_referenceGrip.setArm(sm.d_refArm);
			d_rotateGrip.setArm(sm.d_rotArm);
			updateAngle();
		}

		public void setRotateAxis(Vector3d axis) {
			d_rotAxis = new Vector3d(axis);
			d_rotateGrip.setAxis(d_rotAxis);
			d_referenceGrip.setAxis(d_rotAxis);
			invalidateTransforms();
		}

		public void setAngleArm(Vector3d arm) {
			d_rotateGrip.setArm(arm);
			updateAngle();
		}

		public void setReferenceArm(Vector3d arm) {
			d_referenceGrip.setArm(arm);
			updateReferenceArm();
		}

		public Vector3d getRotateAxis() {
			return d_rotAxis;
		}

		public Vector3d getReferenceArm() {
			return d_referenceGrip.getArm();
		}

		public Vector3d getAngleArm() {
			return d_rotateGrip.getArm();
		}

		public UnitDouble getRotateAngle() {
			return new UnitDouble(d_angleRad, SI.RADIAN);
		}

		/**
		 * Builds T(loc)·R(axis, angle)·T(-loc). This moves the pivot to the origin, rotates, then
		 * moves it back. Example: with the pivot at (1,0,0), axis +Z and angle PI/2, the point
		 * (2,0,0) becomes (1,0,0), then (0,1,0), then (1,1,0).
		 */
		private Matrix4d getTransform(double angle) {
			Point3d loc = getLocation();
			Vector3d invL = new Vector3d(loc);
			invL.negate();
			AxisAngle4d aa = new AxisAngle4d(d_rotAxis, angle);
			Vector3d l = new Vector3d(loc);
			Matrix4d a = new Matrix4d();
			Matrix4d b = new Matrix4d();
			a.set(l);
			b.set(aa);
			a.mul(b);

			b.set(invL);
			a.mul(b);
			return a;
		}

		@Override
		protected Matrix4d getTransform() {
			if (d_xform == null)
				d_xform = getTransform(d_angleRad);
			return d_xform;
		}

		@Override
		protected Matrix4d getInvTransform() {
			// The inverse is the same construction with the negated angle about the same pivot.
			if (d_invXform == null)
				d_invXform = getTransform(-d_angleRad);
			return d_invXform;
		}

		@Override
		protected void resetChanges() {
			// Zeroing the angle and aligning the reference arm with the rotate arm makes the next
			// drag start from no rotation.
			d_angleRad = 0;
			d_referenceGrip.setArm(d_rotateGrip.getArm());
			invalidateTransforms();
		}

		@Override
		public boolean modifyHandleLocation(Vector3d dragVec, Point3d mousePos) {
			// The handle body cannot be dragged; the pivot moves only through the base grip.
			return false;
		}

		private void updateReferenceArm() { //called when reference arm is being moved
			// Rotates a copy of the reference arm by the current angle to get the new rotate arm.
			// setArm fires no arm listeners, so the angle stays unchanged.
			AxisAngle4d aa = new AxisAngle4d(d_rotAxis, d_angleRad);
			Matrix3d m = new Matrix3d();
			m.set(aa);
			Vector3d arm = new Vector3d(d_referenceGrip.getArm());
			m.transform(arm);
			d_rotateGrip.setArm(arm);
		}

		private void updateAngle() {
			Vector3d alpha = d_referenceGrip.getArm();
			Vector3d beta = d_rotateGrip.getArm();
			// The angle is signed about the axis, from the reference arm to the rotate arm.
			d_angleRad = theUtil.angleBetweenNPIToPPI(d_rotAxis, alpha, beta);
			invalidateTransforms();
		}

		private class StateMemento implements Memento {
			Vector3d d_rotAxis, d_refArm, d_rotArm;
			/**
			 * Copies are taken so that later arm edits do not change the saved state.
			 */
			public StateMemento() { //construct with current state
				d_rotAxis = new Vector3d(getRotateAxis());
				d_refArm = new Vector3d(d_referenceGrip.getArm());
				d_rotArm = new Vector3d(d_rotateGrip.getArm());
			}
		}

		private class ShortenedRotationalHandleGrip extends RotationalHandleGrip<IGeom> {
			public ShortenedRotationalHandleGrip(IHandle<IGeom> attachObj, Vector3d rotAxis, Vector3d armature,
					double distFromAttachedObject) {
				super(attachObj, rotAxis, armature, distFromAttachedObject);
			}

			/**
			 * Reference arm grips will be displayed shortened by 75%
			 */
			@Override
			public void setDistFromHandle(double distFromAttachedObject) {
				// Example: a distance of 1 gives an arm length of 0.75. The base constructor calls
				// this method, so the shortening also applies at construction.
				super.setDistFromHandle(0.75 * distFromAttachedObject);
			}

			@Override
			public boolean modifiesObjects() {
				// Moving the reference arm only redefines the zero direction, so it does not count
				// as modifying objects.
				return false;
			}
		}

		private class MoveBaseGrip extends AUnconstrainedHandleGrip<IGeom> {
			public MoveBaseGrip() {
				super(FDSORotateHandle.this);
			}

			@Override
			public Point3d getLocation() {
				return FDSORotateHandle.this.getLocation();
			}

			@Override
			public boolean modifyGripLocation(Vector3d dragVec, Point3d mousePos) {
				// The drag vector is ignored; the pivot jumps straight to the mouse position.
				FDSORotateHandle.this.setLocation(mousePos);
				return true;
			}

			@Override
			public boolean modifiesObjects() {
				return false;
			}
		}
	}
}
