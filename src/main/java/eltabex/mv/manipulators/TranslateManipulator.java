/*
 * Moves the attached geometry by a pure translation. The handle keeps an original location and a
 * current location, and their difference is the move vector. Lazily cached translation matrices
 * are built from that vector and given to each object's transform task. Three axis grips along X,
 * Y and Z feed a composite grip, which is the default grip. A drag keeps the origin and moves the
 * current location to the mouse. resetChanges makes the current location the new origin.
 */
package eltabex.mv.manipulators;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.domain.IGeom;
import eltabex.geom.Geometry;

import melvotra.util.Memento;
import melvotra.util.Task;

public class TranslateManipulator extends ATransformManipulator {
	public TranslateHandle getTranslateHandle() {
		return (TranslateHandle) getDefaultHandle();
	}

	@Override
	public IHandleGrip<IGeom> getDefaultGrip() {
		return getTranslateHandle().getDefaultGrip();
	}

	/**
	 * Sets the origin location (initial position) and new location (current position)
	 */
	public void setLocation(Point3d originLoc, Point3d newLoc) {
		// The move vector becomes newLoc minus originLoc.
		getTranslateHandle().setLocation(originLoc, newLoc);
	}

	public Point3d getOriginalLocation() {
		return getTranslateHandle().getOriginalLocation();
	}

	@Override
	protected Task taskTransformObject(final IGeom obj) {
		return obj.taskTransform(getTranslateHandle().getTransform());
	}

	@Override
	protected TransformHandle createHandle() {
		return new TranslateHandle();
	}

	public void updateWorkingObjects(Collection<? extends IGeom> newObjs) {
		getTranslateHandle().resetLocationToCenterOfObjects(newObjs);
	}

	private class TranslateHandle extends TransformHandle {
		private final Point3d d_origLoc;
		/**
		 * Holds current minus original location, updated only in setLocation(origLoc, newLoc).
		 */
		private final Vector3d d_moveVec = new Vector3d();
		private final Collection<IHandleGrip<IGeom>> d_grips;
		private final IHandleGrip<IGeom> d_compositeGrip;
		/**
		 * A null value means stale. Both matrices are cleared on every location change and rebuilt
		 * on demand.
		 */
		private Matrix4d d_xform;
		private Matrix4d d_invXform;

		public TranslateHandle() {
			super();
			d_origLoc = new Point3d(this.getLocation());
			resetLocationToCenterOfObjects(); //set in the middle of the object

			Collection<DirectionalHandleGrip<IGeom>> g = new ArrayList<DirectionalHandleGrip<IGeom>>(3);

			g.add(new DirectionalHandleGrip<IGeom>(this, Geometry.VEC3D_XPOS, 1.0));
			g.add(new DirectionalHandleGrip<IGeom>(this, Geometry.VEC3D_YPOS, 1.0));
			g.add(new DirectionalHandleGrip<IGeom>(this, Geometry.VEC3D_ZPOS, 1.0));
			// The grip list holds the three axis grips followed by the composite grip, in that
			// order.
			d_grips = new ArrayList<IHandleGrip<IGeom>>(4);
			d_grips.addAll(g);
			d_compositeGrip = new CompositeHandleGrip<IGeom>(this, g);
			d_grips.add(d_compositeGrip);
		}

		@Override
		public int getDisplayMode() {
			return DISPLAY_FULL;
		}

		@Override
		public Memento memento() {
			return new StateMemento();
		}

		@Override
		public void restore(Memento m) {
			assert m instanceof StateMemento;
			final StateMemento sm = (StateMemento)m;
			// Restores both points, so the move vector is recomputed rather than stored.
			setLocation(sm.d_origLocation, sm.d_location);
		}

		public IHandleGrip<IGeom> getDefaultGrip() {
			return d_compositeGrip;
		}

		@Override
		public void setLocation(Point3d loc) {
			// Passing the same point twice gives a zero move vector.
			this.setLocation(loc, loc);
		}

		public void setLocation(Point3d origLoc, Point3d newLoc) {
			d_origLoc.set(origLoc);
			// Example: an origin of (0,0,0) and a new location of (2,1,0) give a move of (2,1,0).
			// The inverse transform then translates by (-2,-1,0).
			d_moveVec.sub(newLoc, origLoc);
			d_xform = null;
			d_invXform = null;
			// The caches are cleared above before the base location changes, so no stale matrix
			// survives a move.
			super.setLocation(newLoc);
		}

		public Vector3d getMoveVec() {
			return d_moveVec;
		}
		public Point3d getOriginalLocation() {
			return d_origLoc;
		}

		@Override
		public Collection<IHandleGrip<IGeom>> getGrips() {
			return d_grips;
		}

		private Matrix4d getTransform(Vector3d move) {
			final Matrix4d xform = new Matrix4d();
			xform.setIdentity();
			xform.setTranslation(move);
			return xform;
		}

		@Override
		protected Matrix4d getInvTransform() {
			if (d_invXform == null) {
				d_invXform = getTransform(new Vector3d(-d_moveVec.x, -d_moveVec.y, -d_moveVec.z));
			}
			return d_invXform;
		}

		@Override
		protected Matrix4d getTransform() {
			if (d_xform == null) {
				d_xform = getTransform(d_moveVec);
			}
			return d_xform;
		}

		@Override
		public boolean modifyHandleLocation(Vector3d dragVec, Point3d mousePos) {
			// The origin stays fixed, so the move vector is the mouse position minus the origin,
			// however many drag steps occur.
			setLocation(d_origLoc, mousePos);
			return true;
		}

		@Override
		protected void resetChanges() {
			// The current location also becomes the new origin, so later drags measure from here.
			setLocation(this.getLocation(), this.getLocation()); //zero the move vector and clear the cached transforms
		}

		private class StateMemento implements Memento {

			Point3d d_location;
			Point3d d_origLocation;
			public StateMemento() { //construct with current state
				// Copies are taken so that later moves do not alter the saved points.
				d_location = new Point3d(TranslateHandle.this.getLocation());
				d_origLocation = new Point3d(TranslateHandle.this.getOriginalLocation());
			}
		}
	}
}
