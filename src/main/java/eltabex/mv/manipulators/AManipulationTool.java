/*
 * Lets the user grab a grip of a manipulator handle near the cursor, drag it, and turn the result
 * into an undoable task. Mouse moves call testMouseCloseToHandles, which picks the nearby handles
 * and the closest grip and passes them to manipulateWith. A button-1 press only marks that editing
 * started. The first drag calls startManipulating, and each later drag moves the grip, and perhaps
 * its handle, through the ManipulatorManager's display. A button-1 release commits through
 * stopManipulating(true), while Escape calls stopManipulating(false) to cancel. Subclasses steer
 * the process through the protected hooks for clone mode, transforms, snapping and the task
 * description.
 */
package eltabex.mv.manipulators;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.geom.IManipulatable;
import eltabex.mv.CursorTool;

import melvotra.geometry.Util;
import melvotra.gui.Application;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;
import melvotra.util.PtrHasher;
import melvotra.util.Task;
import melvotra.util.theHashSet;

@SuppressWarnings("unchecked")
public abstract class AManipulationTool extends CursorTool implements IManipulationTool {

	/**
	 * Shared source of handles, the closest-grip search, the grip snapper and the begin/update/end
	 * calls of the manipulation display.
	 */
	final private ManipulatorManager d_manipMan;

	/**
	 * True only from startManipulating until stopManipulating, that is, while a drag is actually
	 * changing objects.
	 */
	private boolean d_editingObject = false;
	private IManipulator d_manipulator = null;
	/**
	 * Handles now drawn in full; manipulateWith replaces this set with the caller's set, and
	 * stopGripDisplay empties it.
	 */
	private Set<? extends IHandle> d_editHandles = new theHashSet<IHandle>(new PtrHasher());
	private IHandleGrip d_editGrip = null;
	/**
	 * Changed only by forceSnapPoint, which sets it for the length of one snapPoint call, so
	 * shouldSnap reports true inside that call.
	 */
	private boolean d_snapPoint = false;
	/**
	 * Set by stopManipulating (not doEdit, or no task produced) and read by performMouseReleased
	 * to skip editingCommitted; cleared at the end of each release.
	 */
	private boolean d_editingCancelled = false;
	/**
	 * Set on a qualifying press; the first drag only starts manipulating when this is true.
	 */
	private boolean d_editingStarted = false;
	/**
	 * Handles with a grip within 18 of the cursor are drawn in full, but a grip becomes active
	 * only within 10. A cursor 14 away therefore shows the handle but selects no grip.
	 */
	private static final double GRIP_VIEW_TOL = 18.0;
	private static final double GRIP_EDIT_TOL = 10.0;

	// Protected //////////////////////////////////////////////////////////////

	protected void editingCommitted(MouseEvent e) {
	}

	/**
	 * Should use clone mode? 
	 */
	protected boolean cloneMode() {
		return false;
	}

	/**
	 * Should only compute transforms? 
	 */
	protected boolean transformsOnly() {
		return false;
	}

	/**
	 * Overriding instances should return the transform they're applying to
	 * objects.
	 */
	protected Matrix4d getTransform() {
		return null;
	}

	/**
	 * Overriding instances should return the inverse transform they're applying
	 * to objects.
	 */
	protected Matrix4d getInvTransform() {
		return null;
	}

	/**
	 * By default the dragged grip position is not snapped; only the handle position is, see
	 * shouldSnapHandle.
	 */
	protected boolean shouldSnapGrip(IHandleGrip grip) {
		return false;
	}

	protected boolean shouldSnapHandle(IHandle handle) {
		return true;
	}

	/**
	 * When true, each drag moves the screen cursor onto the grip's constrained location rather
	 * than leaving it at the raw pointer.
	 */
	protected boolean shouldLockCursorToGrip(IHandleGrip grip) {
		return true;
	}

	/**
	 * For updating the undo=redo menu, concrete subclasses should override this
	 * to return a string describing the operation.
	 */
	protected abstract String getTaskDesc();

	// public ///////////////////////////////////////////////////////////////////

	public AManipulationTool(Component api, QuickSaveRestoreLayer qsrl, ColorMgr colormgr, guiStatusMessage statusmsg,
			ManipulatorManager manipMan) {
		super(api, qsrl, colormgr, statusmsg);
		d_manipMan = manipMan;
	}

	public ManipulatorManager getManipMan() {
		return d_manipMan;
	}

	/**
	 * Must not be called mid-drag, because stopManipulating would then finish a different
	 * manipulator than the one started. The old handles are dropped without resetting their
	 * display mode.
	 */
	public <T extends IManipulatable> void setCurrentManipulator(IManipulator<T> manipulator) {
		assert !isManipulating();
		d_manipulator = manipulator;
		d_editHandles = new theHashSet<IHandle>(new PtrHasher());
		d_editGrip = null;
	}

	protected IManipulator getCurrentManipulator() {
		return d_manipulator;
	}

	protected Set<? extends IHandle> getCurrentHandles() {
		return d_editHandles;
	}

	protected IHandleGrip getCurrentGrip() {
		return d_editGrip;
	}

	/**
	 * Is the object being manipulated?
	 */
	protected boolean isManipulating() {
		return d_editingObject;
	}

	protected boolean wasEditingCancelled() {
		return d_editingCancelled;
	}

	protected boolean wasEditingStarted() {
		return d_editingStarted;
	}

	/*
	 * IManipulationTool interface
	 */

	@Override
	public boolean shouldSnap() {
		return d_snapPoint;
	}

	/*
	 * AMouseTool interface for subclasses
	 */

	/**
	 * Use quick repaint during dragging by default
	 */
	@Override
	protected boolean useQuickRepaint() {
		return true;
	}

	/*
	 * AMouseTool interface overrides
	 */

	@Override
	public void activate() {
		super.activate();
		// Manipulators are rebuilt whenever the tool is switched on or off.
		d_manipMan.regenManipulators();
	}

	@Override
	public void deactivate() {
		super.deactivate();
		d_manipMan.regenManipulators();
	}

	@Override
	public void mouseExited(MouseEvent e, boolean inTransit) {
		super.mouseExited(e, false);
		// During an edit, or with no manipulator, the grip state is kept and only the view is
		// redrawn; otherwise the highlighted handles and grip are cleared.
		if (d_editingObject || d_manipulator == null) {
			repaintSurface();
		} else {
			stopGripDisplay();
		}
	}

	/**
	 * Deactivates the grip, returns every edit handle to simple display, empties the set,
	 * refreshes the manipulators and then forgets the current manipulator.
	 */
	protected void stopGripDisplay() {
		if (d_editGrip != null) {
			d_editGrip.setActive(false);
			d_editGrip = null;
		}
		for (IHandle handle : d_editHandles) {
			handle.setDisplayMode(IHandle.DISPLAY_SIMPLE);
		}
		d_editHandles.clear();
		d_manipMan.updateManipulators();
		repaintSurface();
		d_manipulator = null;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		super.keyReleased(e);
		performKeyReleased(e);
	}

	protected void performKeyReleased(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		super.keyPressed(e);
		performKeyPressed(e);
	}

	protected void performKeyPressed(KeyEvent e) {
		// When no edit is running, stopManipulating(false) only clears d_editingStarted and stops
		// consuming events.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			stopManipulating(false);
		}
	}

	/**
	 * Gathers handles near the snapped cursor, picks the closest grip (possibly null), and returns
	 * manipulateWith's result, which tells whether a redraw was done.
	 */
	protected boolean testMouseCloseToHandles() {
		theHashSet<IHandle> handles = new theHashSet<IHandle>(new PtrHasher());
		final Point2d p0 = getCurrentSnappedPos();

		d_manipMan.getHandlesWithGripsWithinTolerance(p0, GRIP_VIEW_TOL, handles);
		return manipulateWith(handles, d_manipMan.getClosestHandleGrip(handles, p0, GRIP_EDIT_TOL));
	}

	protected void manipulateWith(IHandle handle, IHandleGrip grip) {
		// One-element set with capacity 1 and load factor 1.0.
		Set<IHandle> handles = new theHashSet<IHandle>(1, (float) 1.0, new PtrHasher());
		handles.add(handle);
		manipulateWith(handles, grip);
	}

	/**
	 * Handles in the old set but not the new one go back to simple display; every new handle is
	 * shown in full. The grip is swapped only when the reference changes, and the current
	 * manipulator follows the new grip's handle, or becomes null with no grip. Any touched handle
	 * or grip causes one update and repaint, and the method returns true. Example: hovering over
	 * the same handle again still adds it to updateList, so it repaints and returns true.
	 */
	protected boolean manipulateWith(Set<? extends IHandle> handles, IHandleGrip grip) {
		Set<IManipulator<?>> updateList = new theHashSet<IManipulator<?>>(new PtrHasher());

		// Turn off old handles
		Set<IHandle> oldHandles = new theHashSet<IHandle>(new PtrHasher());
		oldHandles.addAll(d_editHandles);
		oldHandles.removeAll(handles);
		for (IHandle handle : oldHandles) {
			handle.setDisplayMode(IHandle.DISPLAY_SIMPLE);
			updateList.add(handle.getAttachedManipulator());
		}

		// Turn on new handles
		for (IHandle handle : handles) {
			handle.setDisplayMode(IHandle.DISPLAY_FULL);
			updateList.add(handle.getAttachedManipulator());
		}
		// The caller's set itself is kept, not a copy.
		d_editHandles = handles;

		// Swap the active grip
		if (grip != d_editGrip) {
			if (d_editGrip != null) {
				d_editGrip.setActive(false);
				updateList.add(d_editGrip.getAttachedHandle().getAttachedManipulator());
			}

			if (grip != null) {
				grip.setActive(true);
				updateList.add(grip.getAttachedHandle().getAttachedManipulator());
			}

			d_editGrip = grip;
			if (d_editGrip != null) {
				d_manipulator = grip.getAttachedHandle().getAttachedManipulator();
			} else {
				d_manipulator = null;
			}
		}

		if (updateList.size() > 0) {
			d_manipMan.updateManipulators();
			repaintSurface();
			return true;
		}
		return false;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		super.mouseMoved(e, false);

		// manipulateWith already repainted when it returned true, so each move repaints once.
		if (!(testMouseCloseToHandles())) {
			repaintSurface();
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Go to base class only if we aren't already editing
		if (!d_editingObject) {
			super.mousePressed(e);
		}

		performMousePressed(e);
	}

	protected boolean manipulationCanStart() {
		return d_manipulator != null && d_editGrip != null && d_editHandles != null && !d_editHandles.isEmpty();
	}

	/**
	 * Only marks that editing may begin. Objects are not touched until the first drag, so a click
	 * without movement changes nothing.
	 */
	protected void performMousePressed(MouseEvent e) {
		if (d_editGrip != null && (e.getButton() == MouseEvent.BUTTON1) && manipulationCanStart()) {
			// Need to set here in case we're manipulating by selection
			d_editingStarted = true;
		}
	}

	/**
	 * Needs d_manipulator and d_editGrip set. A non-null result from the manipulator's
	 * startManipulating begins the full object display using its original-to-temp map; otherwise
	 * only the handle visuals are refreshed.
	 */
	protected void startManipulating(InputEvent e) {
		d_editingStarted = true;
		d_editingObject = true;
		// Event consumption is switched off again in stopManipulating.
		setConsumeEvents(true); // Don't allow consumer to steal this from us
		if (d_manipulator.startManipulating(d_editGrip) != null) {
			d_manipMan.beginManipulationDisplay(d_manipulator.getOriginalToTempMap(),
					d_manipulator.getObjectType(), cloneMode(), transformsOnly(),
					getTransform(), getInvTransform());
		} else {
			d_manipMan.updateManipulators();
			repaintSurface();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		super.mouseDragged(e, false);
		performMouseDragged(e);
	}

	protected void performMouseDragged(MouseEvent e) {
		// A press that did not start editing, for example one on no grip, just redraws during the
		// drag.
		if (!d_editingStarted) {
			repaintSurface();
			return;
		}

		if (!d_editingObject) {
			startManipulating(e);
		}

		// The pointer is copied so snapping and constraining never write into getP1's point.
		Point3d p1 = new Point3d(getP1().x, getP1().y, getP1().z);
		if (shouldSnapGrip(d_editGrip)) {
			Point3d snapped = forceSnapPoint(p1);
			// forceSnapPoint yields null when snapping is unavailable; the raw pointer is then
			// used.
			if (snapped != null) {
				p1 = snapped;
			}
		}

		// Get position we're moving handle to
		Point3d p2 = getView().constrainPointToView(d_editGrip.getLocation(), p1);

		// Get the view vector to this point
		Vector3d viewVec = getView().getCamera().getViewVector(p2);

		// Ask the grip to move itself to the nearest point close to this
		//  Returns true if it prefers to move its linked handle as well.
		boolean moveHandle = d_editGrip.modifyGripLocation(viewVec, p2);

		// If we want to move the handle as well, it retries, using the handle
		//	 constraints instead of the grip constraints
		if (moveHandle) {
			// Starts from a copy of the handle's current location, so snapping does not move the
			// handle itself.
			Point3d handlePos = new Point3d(d_editGrip.getAttachedHandle().getLocation());

			if (shouldSnapHandle(d_editGrip.getAttachedHandle())) {
				Point3d snapped = forceSnapPoint(handlePos);
				if (snapped != null) {
					handlePos = snapped;
				}
			}

			// Compute new viewing vector
			p2 = getView().constrainPointToView(d_editGrip.getAttachedHandle().getLocation(), handlePos);
			viewVec = getView().getCamera().getViewVector(p2);

			d_editGrip.modifyHandleLocation(viewVec, p2);
		}

		Point3d cursorPos;
		if (shouldLockCursorToGrip(d_editGrip)) {
			cursorPos = d_editGrip.getLocation();
		} else {
			cursorPos = p1;
		}

		Point3d screen = getView().worldToScreen(new Point3d(cursorPos.x, cursorPos.y, cursorPos.z));

		setCursorPos(screen.x, screen.y); //update the cursor location

		// Update the actual objects we're manipulating
		if (moveHandle) {
			// Grips that do not modify objects change only visual attributes, so only the
			// manipulators are redrawn.
			if (d_editGrip.modifiesObjects()) {
				d_manipMan.updateManipulationDisplay(d_manipulator.getOriginalToTempMap(),
						d_manipulator.getObjectType(), cloneMode(), transformsOnly(),
						getTransform(), getInvTransform());

				repaintSurface();
			} else
			{
				// Just update the visual attributes
				d_manipMan.updateManipulators();
				repaintSurface();
			}
		} else {
			repaintSurface();
		}
	}

	/**
	 * End the current edit session
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e, false);
		performMouseReleased(e);
	}

	protected void performMouseReleased(MouseEvent e) {
		if (d_editingObject) {
			// Only a button-1 release ends the edit; releasing another button leaves the edit and
			// both flags untouched and skips the redraw.
			if (e.getButton() == MouseEvent.BUTTON1) {
				stopManipulating(true);
			} else {
				return;
			}
			if (!d_editingCancelled) {
				editingCommitted(e);
			}
		}

		d_editingStarted = false;
		d_editingCancelled = false;

		repaintSurface();
	}

	/**
	 * Commits when doEdit is true and cancels otherwise. The steps run in order: prepare the
	 * manipulator, close the object display when the grip modifies objects, then run the finishing
	 * task through the task manager with getTaskDesc. A null task counts as a cancel. Afterwards
	 * the handles under the cursor are tested again, which may replace the current grip and
	 * handles.
	 */
	protected void stopManipulating(boolean doEdit) {
		d_editingStarted = false;
		if (d_editingObject) {
			d_editingCancelled = !doEdit;
			d_manipulator.prepareForManipulationFinish(doEdit);

			if (d_editGrip.modifiesObjects()) {
				d_manipMan.endManipulationDisplay(d_manipulator.getOriginalToTempMap(),
						d_manipulator.getObjectType(), doEdit, cloneMode(), transformsOnly());
			}

			PyroMod pmediator = ((EltaBex) Application.getApp()).getMediator();
			Task task = d_manipulator.taskFinishManipulating(doEdit);
			if (task != null) {
				pmediator.getTaskManager().exec(task, getTaskDesc());
			} else {
				d_editingCancelled = true;
			}
			d_editingObject = false; // Do this after applying so we actually change the objects!

			testMouseCloseToHandles();
		}

		setConsumeEvents(false); //this is so we don't block other tools from receiving events
	}

	/*
	 * CursorTool interface overrides
	 */

	protected Point3d forceSnapPoint(Point3d point) {
		// Forces snapping on for one call and then restores the previous flag, so nested or
		// repeated calls leave d_snapPoint as it was.
		boolean wasSnapping = d_snapPoint;
		d_snapPoint = true;
		Point3d result = snapPoint(point);
		d_snapPoint = wasSnapping;
		return result;
	}

	@Override
	protected Point3d snapPoint(Point3d point) {
		if (!canSnap()) {
			return null;
		}

		// While dragging, only the base snap targets apply; grip snapping is used just when
		// picking a grip.
		if (isManipulating()) {
			return super.snapPoint(point);
		}

		Point3d p1 = super.snapPoint(point);

		// The grip snapper is searched along the camera view vector within GRIP_EDIT_TOL, and
		// Util.getClosestPoint chooses between this result and the base snap.
		Point3d p2 = d_manipMan.getGripSnapper().getSnapPoint(point, getView().getCamera().getViewVector(),
				GRIP_EDIT_TOL);

		return Util.getClosestPoint(getView(), point, GRIP_EDIT_TOL, p1, p2);
	}

}
