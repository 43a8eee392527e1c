/*
 * Makes all geometry visible and records each object's previous visibility so undo can restore it.
 * run stores the object list and a flag array in matching order. undo walks that list by index and
 * then clears both, so every undo needs a run before it.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.IGeom;

import melvotra.util.Task;

public class ShowAllGeomTask implements Task {

	private final PyroMod d_mediator;
	private boolean[] d_oldVisible;
	private List<IGeom> d_allObjs;

	public ShowAllGeomTask(PyroMod mediator) {
		d_mediator = mediator;
	}

	public boolean canUndo() { return true; }

	public void undo() {
		d_mediator.pauseUpdates();

		int i = 0;
		for (IGeom geom : d_allObjs) {
			geom.setVisible(d_oldVisible[i]);
			i++;
		}
		d_oldVisible = null;
		d_allObjs = null;

		d_mediator.resumeUpdates();
	}

	public int getEst() { return 0; }

	public void run() {
		// The list is copied so its order stays fixed between run and undo, matching the indexes
		// of d_oldVisible.
		d_allObjs = new ArrayList<IGeom>(d_mediator.getAllGeom(true));

		d_oldVisible = new boolean[d_allObjs.size()];

		d_mediator.pauseUpdates();

		int i = 0;
		for (IGeom geom : d_allObjs) {
			d_oldVisible[i] = geom.isVisible();
			geom.setVisible(true);
			i++;
		}

		d_mediator.resumeUpdates();
	}

}
