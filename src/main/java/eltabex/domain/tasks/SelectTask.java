/*
 * Runs its child tasks with updates paused, then replaces the selection in each domain with the
 * stored objects. If no objects were given, only the child tasks run.
 */
package eltabex.domain.tasks;

import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import eltabex.PyroMod;

import melvotra.util.CompositeTask;

public class SelectTask extends CompositeTask<PyroMod> {

	private Collection<?> d_objs = null;

	public SelectTask(PyroMod mediator) {
		super(mediator);
	}

	public SelectTask(PyroMod mediator, Object obj) {
		this(mediator, Arrays.asList(obj));
	}

	public SelectTask(PyroMod mediator, Collection<?> objs) {
		super(mediator);
		// The constructor copies the collection, whereas setObjectsToSelect keeps the caller's
		// collection as is.
		d_objs = new Vector<Object>(objs);
	}

	public void setObjectsToSelect(Collection<?> objs) {
		d_objs = objs;
	}

	public void run() {
		pauseUpdates();
		// Children run first, so objects they add, such as the copies queued by TransformTask,
		// exist before they are selected.
		super.run();
		if (d_objs != null) {
			for (PyroMod mediator : getDomains()) {
				mediator.getSelectionModel().setSelection(d_objs);
			}
		}
		resumeUpdates();
	}

}
