/*
 * Tool that drives a RotateManipulator over the current selection. It keeps the manipulator in
 * step with two sources. The first is the selection, followed through an observer registered only
 * while the tool is active. The second is the view's camera, whose reversed view direction becomes
 * the rotation axis. After each update the manipulator manager is asked to refresh. Grip snapping
 * uses the manipulator's angle snapper when one is offered, otherwise the inherited snapping.
 */
package eltabex.mv.manipulators;

import java.awt.Component;
import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.IGeom;
import eltabex.mv.Snapper;
import eltabex.util.ASelectionChangedListener;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;
import melvotra.scene3d.nativebuffered.View;
import melvotra.util.IEventObserver;

/**
 * Rotation tool... used for rotating selected objects
 */
public class RotateTool extends ATransformTool {
	private final PyroMod d_mediator;
	private final IEventObserver d_selList;

	public RotateTool(PyroMod med, Component parentFrame,
			QuickSaveRestoreLayer renderLayer,
			ColorMgr colorMgr, guiStatusMessage l,
			ManipulatorManager manipMan) {
		super(parentFrame, renderLayer, colorMgr, l, manipMan);
		d_mediator = med;
		// Each selection change re-runs the snap rules and recentres the handle on the newly
		// selected IGeom objects.
		d_selList = new ASelectionChangedListener<IGeom>(IGeom.class) {
			@Override
			protected void updateSelection(Collection<IGeom> newSel) {
				RotateTool.this.updateManipulator(newSel);
			}
		};
		// Syncs with the selection at construction, before any observer exists.
		RotateTool.this.getRotateManipulator().updateWorkingObjects(
				d_mediator.getSelectionModel().getSelObst());
	}

	@Override
	protected String getTaskDesc() {
		return cloneMode() ? Intl.__("Copy/Rotate") : Intl.__("Rotate");
	}

	@Override
	public void setView(View v) {
		super.setView(v);
		updateRotateAxisFromCamera(v.getCamera());
	}

	@Override
	public void activate() {
		super.activate();
		// Refreshes the snap rules and the handle position for the already attached objects before
		// the selection observer is added.
		updateManipulator(getRotateManipulator().getAttachedObjects());
		d_mediator.getEvents().addObserver(d_selList);
	}

	@Override
	public void deactivate() {
		// The observer is removed before the base deactivation, so no selection updates reach a
		// deactivated tool.
		d_mediator.getEvents().removeObserver(d_selList);
		super.deactivate();
	}

	private void updateManipulator(Collection<? extends IGeom> objs) {
		getRotateManipulator().updateWorkingObjects(objs);
		getManipMan().updateManipulators();
	}

	private void updateRotateAxisFromCamera(Camera c) {
		Vector3d rotAxis = c.getViewVector();
		// Negating the view direction makes the axis point toward the viewer. It is normalised
		// before becoming the rotation axis.
		rotAxis.negate();
		rotAxis.normalize();
		getRotateManipulator().setDesiredRotateAxis(rotAxis);
		getManipMan().updateManipulators();
	}

	protected RotateManipulator getRotateManipulator() {
		return (RotateManipulator)getManipulator();
	}

	@Override
	protected ATransformManipulator createManipulator() {
		return new RotateManipulator();
	}

	@Override
	protected boolean shouldLockCursorToGrip(IHandleGrip grip) {
		return false; //do not lock the cursor to any snappers
	}

	@Override
	protected boolean shouldSnapGrip(IHandleGrip grip) {
		return true;
	}

	@Override
	protected Point3d snapPoint(Point3d loc) {
		// Three cases are handled. With no current manipulator, or a manipulator that offers no
		// snapper, the default snapping applies. Otherwise the point is snapped by the angle
		// snapper along the camera's view direction within the world tolerance.
		Point3d snap = loc;
		final RotateManipulator rotateManipulator = (RotateManipulator) this
				.getCurrentManipulator();
		if (rotateManipulator != null) {
			final Snapper s = rotateManipulator.getSnapper();
			if (s != null) {
				snap = s.getSnapPoint(loc, this.getView().getCamera()
						.getViewVector(), this.getTolWorld());
			} else {
				snap = super.snapPoint(loc);
			}
		} else {
			snap = super.snapPoint(loc);
		}
		return snap;
	}
}
