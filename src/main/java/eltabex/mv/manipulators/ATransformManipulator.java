/*
 * Transforms a collection of IGeom objects through a single TransformHandle whose location and
 * pending transform the subclass defines. The temporary objects are the originals themselves, so
 * the display shows them moved by the handle's transform. On finish, fillModifyingTask builds the
 * task. In copy mode each object is cloned, the clone is transformed, made unique, added through
 * its manager, and the clones end up selected. Otherwise one transform task is built per
 * representative object. Both paths, and cancelling, reset the handle's changes, and the memento
 * state is the handle's.
 */
package eltabex.mv.manipulators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.IGeom;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.tasks.SelectTask;
import eltabex.geom.Geometry;
import eltabex.util.GeomUtil;

import melvotra.gui.Application;
import melvotra.util.CompositeTask;
import melvotra.util.IMemorable;
import melvotra.util.Memento;
import melvotra.util.Task;

public abstract class ATransformManipulator extends AbstractManipulator<IGeom, PyroMod> implements IMemorable {

	/**
	 * Holds exactly one element, d_handle, so getHandles always yields that handle.
	 */
	private final Collection<IHandle<IGeom>> d_handles;
	private final TransformHandle d_handle;
	/**
	 * Set by the tool and read only when the finishing task is built.
	 */
	private boolean d_copyMode = false;

	// abstracts ////////////////////////////////////////////////////////////////

	protected abstract TransformHandle createHandle();

	/**
	 * Must return a task that applies the handle's current transform to geom; copy mode runs it
	 * immediately on each clone.
	 */
	protected abstract Task taskTransformObject(IGeom geom);

	protected abstract IHandleGrip getDefaultGrip();

	/**
	 * A handle with its own location point and the six face normals of an axis-aligned cube
	 * centred on it.
	 */
	public abstract class TransformHandle extends AbstractHandle<IGeom> implements IMemorable {

		private final Collection<Vector3d> d_faceNormals;
		private final Point3d d_location;

		protected abstract Matrix4d getTransform();

		protected abstract Matrix4d getInvTransform();

		protected abstract void resetChanges();

		// Public ///////////////////////////////////////////////////////////////

		public TransformHandle() {
			super(ATransformManipulator.this);
			// This point is owned by the handle. setLocation copies into it, while getLocation
			// returns the point itself, so changes a caller makes to that point move the handle.
			d_location = new Point3d();

			// The normals of a cube with the origin at the center
			d_faceNormals = new ArrayList<Vector3d>(6);
			d_faceNormals.add(Geometry.VEC3D_XNEG);
			d_faceNormals.add(Geometry.VEC3D_XPOS);
			d_faceNormals.add(Geometry.VEC3D_YNEG);
			d_faceNormals.add(Geometry.VEC3D_YPOS);
			d_faceNormals.add(Geometry.VEC3D_ZNEG);
			d_faceNormals.add(Geometry.VEC3D_ZPOS);
		}

		// IHandle overrides ////////////////////////////////////////////////////

		public void setLocation(Point3d location) {
			d_location.set(location);
		}

		@Override
		public Point3d getLocation() {
			return d_location;
		}

		public void resetLocationToCenterOfObjects() {
			resetLocationToCenterOfObjects(ATransformManipulator.this.getAttachedObjects());
		}

		/**
		 * Places the handle at the centre of the given objects, read in Geometry.GEOM_LENGTH_UNIT.
		 */
		public void resetLocationToCenterOfObjects(Collection<? extends IGeom> geoms) {
			final Unit lunit = Geometry.GEOM_LENGTH_UNIT;
			setLocation(GeomUtil.getCenter(geoms).getPoint3dValue(lunit));
		}

		@Override
		public Collection<Vector3d> getAttachedFaceNormals() {
			return d_faceNormals;
		}
	}

	// Public ///////////////////////////////////////////////////////////////////

	public ATransformManipulator() {
		this(new Vector<IGeom>(0));
	}

	public ATransformManipulator(Collection<IGeom> geoms) {
		super(geoms, IGeom.class);
		// createHandle runs inside this constructor, before any subclass field initialisers, so an
		// override cannot rely on subclass fields.
		d_handle = createHandle();
		d_handles = new ArrayList<IHandle<IGeom>>(1);
		d_handles.add(d_handle);
	}

	// IManipulator interface ///////////////////////////////////////////////////

	@Override
	public Collection<? extends IHandle<IGeom>> getHandles() {
		return d_handles;
	}

	public TransformHandle getDefaultHandle() {
		return d_handle;
	}

	// Interface to the tool ////////////////////////////////////////////////////

	public Point3d getLocation() {
		return d_handle.getLocation();
	}

	public void setLocation(Point3d pos) {
		d_handle.setLocation(pos);
	}

	public void setCopyMode(boolean copy) {
		d_copyMode = copy;
	}

	// ManipulatorBase interface ////////////////////////////////////////////////

	/**
	 * Each temporary object is the original object itself.
	 */
	@Override
	protected void fillTempObjects(Map<IGeom, IGeom> temps) {
		// Each temp entry maps an object to itself, so the manipulation edits and displays the
		// originals directly.
		for (Map.Entry<IGeom, IGeom> pair : temps.entrySet()) {
			pair.setValue(pair.getKey());
		}
	}

	@Override
	public void prepareForManipulationFinish(boolean commit) {
	}

	@Override
	public Memento memento() {
		return getDefaultHandle().memento();
	}

	@Override
	public void restore(Memento mem) {
		getDefaultHandle().restore(mem);
	}

	@Override
	protected CompositeTask<PyroMod> fillModifyingTask() {
		PyroMod pmediator = ((EltaBex) Application.getApp()).getMediator();

		CompositeTask<PyroMod> cloneTask;

		// The copies are made inside queueBeginRuntimeTasks, when the SelectTask invokes it, not
		// while this method builds the task.
		if (d_copyMode) {
			// Transformed copies are added and then selected
			cloneTask = new SelectTask(pmediator) {

				@Override
				protected void queueBeginRuntimeTasks() {
					final Collection<IGeom> temps = new ArrayList<IGeom>(ATransformManipulator.this.getAttachedObjects().size());
					for (IGeom target : ATransformManipulator.this.getAttachedObjects()) {
						IPyroManager manager = GeomUtil.getManager(pmediator, target);
						// Objects without a manager are skipped and not copied.
						if (manager == null) {
							continue;
						}
						IGeom copy = (IGeom) target.clone();
						ATransformManipulator.this.taskTransformObject(copy).run();
						temps.add(copy);

						addTask(manager.taskMakeUnique(copy));

						addTask(manager.taskAdd(copy));
					}

					// Select all new objects
					setObjectsToSelect(temps);

					// The handle is reset only after every copy has been transformed, because the
					// copies still need its pending transform.
					ATransformManipulator.this.finishModifying();
				}
			};
		} else {
			cloneTask = new CompositeTask(pmediator);
			for (IGeom geom : getRepresentativeObjects()) {
				cloneTask.addTask(taskTransformObject(geom));
			}

			// The reset happens only after all transform tasks have been created.
			finishModifying();
		}

		return cloneTask;
	}

	@Override
	protected void cancelModifying() {
		// Cancelling discards the handle's pending changes, just as finishing does.
		finishModifying();
	}

	protected void finishModifying() {
		d_handle.resetChanges();
	}

	public Matrix4d getTransform() {
		return d_handle.getTransform();
	}

	public Matrix4d getInvTransform() {
		return d_handle.getInvTransform();
	}
}
