/*
 * A manipulation tool that owns a single ATransformManipulator, made once in the constructor, and
 * hands it out for any collection made only of IGeom. A button-1 press away from every grip moves
 * the handle to the pressed point and grabs the default grip, so the user can drag anywhere. Ctrl
 * switches copy mode. When that happens mid-drag, the manipulation is cancelled and restarted with
 * the same handle state, handles and grip. A one-permit semaphore keeps createManipulator from
 * replacing the objects during that restart.
 */
package eltabex.mv.manipulators;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.Semaphore;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import eltabex.domain.IGeom;
import eltabex.domain.geom.IManipulatable;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;
import melvotra.util.CollectionMetrics;
import melvotra.util.FilteredCollection;
import melvotra.util.Memento;

public abstract class ATransformTool extends AManipulationTool {

	protected abstract ATransformManipulator createManipulator();

	/**
	 * One permit. updateAfterCopyModeChange holds it during a restart, and createManipulator takes
	 * it briefly while assigning objects.
	 */
	private final Semaphore d_manipSema;
	private final ATransformManipulator d_geomManip;
	private boolean d_copyMode = false;

	public ATransformTool(Component api, QuickSaveRestoreLayer qsrl, ColorMgr colormgr, guiStatusMessage statusmsg,
			ManipulatorManager manipMan) {
		super(api, qsrl, colormgr, statusmsg, manipMan);
		d_manipSema = new Semaphore(1);
		d_geomManip = createManipulator();
	}

	protected ATransformManipulator getManipulator() {
		return d_geomManip;
	}

	@Override
	public Matrix4d getTransform() {
		return d_geomManip.getTransform();
	}

	@Override
	public Matrix4d getInvTransform() {
		return d_geomManip.getInvTransform();
	}

	/*
	 * IManipulationTool interface
	 */

	@Override
	public boolean shouldSnap() {
		// Outside a drag, snapping is always offered; during a drag the base flag decides.
		if (!isManipulating()) {
			return true;
		}
		return super.shouldSnap();
	}

	@Override
	public <T extends IManipulatable> IManipulator<T> createManipulator(Collection<? extends T> geoms, Class<T> type) {
		CollectionMetrics<T> metrics = new CollectionMetrics(geoms);
		if (metrics.isExclusive(IGeom.class)) {
			// A restart in progress holds the permit, so the current objects are kept and the same
			// manipulator is returned.
			if (!d_manipSema.tryAcquire()) {
				return (IManipulator<T>) d_geomManip;
			}
			d_geomManip.setObjects(new FilteredCollection<IGeom>(geoms, IGeom.class));
			d_manipSema.release();
			// The empty collection has already been assigned at this point, and null tells the
			// caller there is nothing to manipulate.
			if (geoms.isEmpty()) {
				return null;
			}
			return (IManipulator<T>) d_geomManip;
		}
		return null;
	}

	@Override
	protected boolean transformsOnly() {
		return true;
	}

	/*
	 * AMouseTool interface overrides
	 */

	@Override
	protected void performMousePressed(MouseEvent e) {
		// Moves the handle to the pressed point, constrained to the view through the handle's
		// current location, and selects the default grip. The base press then sees a grip and
		// marks editing started.
		if (getCurrentGrip() == null && e.getButton() == MouseEvent.BUTTON1) {
			if (d_geomManip != null) {
				Point3d pos = getView().constrainPointToView(d_geomManip.getLocation(), getP0());
				d_geomManip.setLocation(pos);
				manipulateWith(d_geomManip.getDefaultHandle(), d_geomManip.getDefaultGrip());
			}
		}
		super.performMousePressed(e);
	}

	@Override
	protected void startManipulating(InputEvent e) {
		checkCopyMode(e);
		super.startManipulating(e);
	}

	@Override
	protected void performKeyPressed(KeyEvent e) {
		super.performKeyPressed(e);
		checkCopyMode(e);
	}

	@Override
	protected void performKeyReleased(KeyEvent e) {
		super.performKeyReleased(e);
		checkCopyMode(e);
	}

	private void checkCopyMode(InputEvent e) {
		boolean oldMode = d_copyMode;
		// Only the Ctrl bit is tested, so Ctrl+Shift also turns copy mode on; a change is acted on
		// only when the mode flips.
		boolean newMode = (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK;
		if (newMode != oldMode) {
			updateAfterCopyModeChange(e, newMode);
		}
	}

	/**
	 * Mid-drag, the handles, grip and handle memento are saved before the cancel, because the
	 * cancel resets the handle and re-tests the grips under the cursor. They are then restored and
	 * manipulation restarts in the new mode. The super versions are called so checkCopyMode is not
	 * triggered again.
	 */
	private void updateAfterCopyModeChange(InputEvent e, boolean newMode) {
		if (isManipulating()) {
			boolean acquired = d_manipSema.tryAcquire();
			assert acquired;
			Set<? extends IHandle> handles = getCurrentHandles();
			IHandleGrip grip = getCurrentGrip();
			Memento mem = d_geomManip.memento();
			super.stopManipulating(false);
			d_copyMode = newMode;
			d_geomManip.setCopyMode(d_copyMode);
			d_geomManip.restore(mem);
			manipulateWith(handles, grip);
			super.startManipulating(e);
			d_manipSema.release();
		} else {
			d_copyMode = newMode;
			d_geomManip.setCopyMode(d_copyMode);
		}
	}

	@Override
	protected boolean cloneMode() {
		return d_copyMode;
	}

}
