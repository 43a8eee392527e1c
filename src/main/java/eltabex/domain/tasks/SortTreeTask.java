/*
 * Sorts the members of the first selected obstruction, which must be an FDSComposite. An empty
 * selection makes iterator().next() throw NoSuchElementException, and any other type throws
 * ClassCastException at the cast.
 */
package eltabex.domain.tasks;

import eltabex.PyroMod;
import eltabex.domain.geom.FDSComposite;

import melvotra.util.Task;

public class SortTreeTask implements Task { 

	private final PyroMod d_mediator;
	
	public SortTreeTask(PyroMod mediator) {
		d_mediator = mediator;
	}

	public boolean canUndo() {
		return true;
	}

	public void undo() {
	}

	public int getEst() {
		return 0;
	}

	public void run() {
		
		FDSComposite composite = 
			(FDSComposite) d_mediator.getSelectionModel().getSelObst().iterator().next();
		
		composite.sortMembers();
	}

}
