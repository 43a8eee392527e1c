/*
 * Applies the simulation properties dialog by calling its saveData with model updates paused, so
 * the changes are applied as one batch; the task cannot be undone.
 */
package eltabex.domain.tasks;

import eltabex.PyroMod;
import eltabex.gui.SimulationPropertiesDlg;

import melvotra.util.Task;

public class SimulationTask implements Task {

	private final PyroMod d_mediator;
	private final SimulationPropertiesDlg d_dlg;

	public SimulationTask(
		final PyroMod mediator,
		final SimulationPropertiesDlg dlg
	) {
		d_mediator = mediator;
		d_dlg = dlg;
	}

	public boolean canUndo() { return false; }

	public void undo() { }
	public int getEst() { return 0; }

	public void run() {
		d_mediator.pauseUpdates();
		d_dlg.saveData();
		d_mediator.resumeUpdates();
	}

}
