/*
 * Sets the given objects to one visibility value and records their previous values for undo. The
 * object list is fixed at construction. The flag array filled by run is indexed in the same order,
 * and undo restores from it and then clears it.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.IGeom;

import melvotra.util.Task;

public class ShowSomeGeomTask implements Task {

	private final PyroMod d_mediator;
	private boolean[] d_oldVisible;
	private final boolean d_newVisible;
	private final List<? extends IGeom> d_selectedObjs;

	public ShowSomeGeomTask(
		final PyroMod mediator,
		Collection<? extends IGeom> objs,
		boolean newVisible
	) {
		d_mediator = mediator;
		d_newVisible = newVisible;
		// Copying fixes the list order, which d_oldVisible relies on for its indexes.
		d_selectedObjs = new ArrayList<IGeom>(objs);
	}

	public boolean canUndo() { return true; }

	public void undo() {
		d_mediator.pauseUpdates();

		int i = 0;
		for (IGeom geom : d_selectedObjs) {
			// The index advances in the same order as in run, so each object gets back its own
			// recorded flag.
			geom.setVisible(d_oldVisible[i++]);
		}
		d_oldVisible = null;
		d_mediator.resumeUpdates();
	}

	public int getEst() { return 0; }

	public void run() {
		d_mediator.pauseUpdates();

		// The array is created afresh on every run, so a rerun records the visibility current at
		// that moment.
		d_oldVisible = new boolean[d_selectedObjs.size()];
		int i = 0;
		for (IGeom geom : d_selectedObjs) {
			d_oldVisible[i++] = geom.isVisible();
			geom.setVisible(d_newVisible);
		}

		d_mediator.resumeUpdates();
	}

}
