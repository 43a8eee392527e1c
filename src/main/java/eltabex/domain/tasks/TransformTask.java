/*
 * Base for tasks that move or copy geometry with a transform. Subclasses supply the transform for
 * a given iteration number and a task that applies it to one object. queueBeginRuntimeTasks picks
 * a path by mode: MODE_MOVE queues one transform task per object, and MODE_COPY queues n
 * transformed clones of each object. Any other mode value queues nothing.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.IGeom;
import eltabex.domain.managers.IPyroManager;
import eltabex.util.GeomUtil;

import melvotra.util.CompositeTask;
import melvotra.util.Task;

public abstract class TransformTask extends CompositeTask<PyroMod> {

	public static final int MODE_MOVE = 0;
	public static final int MODE_COPY = 1;

	private final PyroMod d_mediator;
	private final Collection<? extends IGeom> d_objs;
	private final int d_n;
	private final int d_mode;

	protected abstract Object getXFormForIteration(int iter);
	protected abstract Task taskTransformObject(IGeom geom, Object xForm);

	public TransformTask(
		PyroMod mediator,
		Collection<? extends IGeom> objs,
		int mode,
		int n
	) {
		super(mediator);
		d_mediator = mediator;
		d_objs = objs;
		d_n = n;
		d_mode = mode;
	}

	public int getEst() { return 1; }

	public void queueBeginRuntimeTasks() {
		switch (d_mode) {
			case MODE_MOVE:
				queueMoveTasks();
				break;
			case MODE_COPY:
				queueCopyTasks();
				break;
		}
	}

	/**
	 * Iteration i+1 runs from 1 to n, so copy i+1 gets the transform of that iteration. Example
	 * with n = 2 and no unique-name task: object A yields A[1] moved one step and A[2] moved two
	 * steps.
	 */
	private void queueCopyTasks() {
		CompositeTask<PyroMod> renameTask = new CompositeTask<PyroMod>(d_mediator);

		List<Object> objs = new ArrayList<Object>();
		objs.addAll(d_objs);

		for (int i = 0; i < d_n; i++) {
			Object xForm = getXFormForIteration(i+1);
			for (Iterator<? extends IGeom> it = d_objs.iterator(); it.hasNext(); ) {
				IGeom iter      = it.next();
				IPyroManager mgr = GeomUtil.getManager(d_mediator, iter);
				// Objects with no manager are not copied, but they stay in the list of objects to
				// select.
				if (mgr == null) continue;


				IGeom newObj = (IGeom)iter.clone();
				// The clone is transformed at once rather than queued, because it is not yet in
				// the model.
				taskTransformObject(newObj, xForm).run();
	
				// Make unique.
				Task task;
				task = mgr.taskMakeUnique(newObj);
				if (task != null) {
					renameTask.addTask(task);
				} else {
					task = newObj.taskSetName(iter.getName() + "[" + (i + 1) + "]");
					task.run();
				}

				// Add.
				task = mgr.taskAdd(newObj);
				renameTask.addTask(task);
			
				objs.add(newObj);
			}
		}
		// The selection covers the originals plus all copies, and renameTask runs inside
		// SelectTask before the selection is set.
		SelectTask selectTask = new SelectTask(d_mediator, objs);
		selectTask.addTask(renameTask);
		addTask(selectTask);
	}

	private void queueMoveTasks() {
		// Move mode applies the transform of iteration 1 to every object, with one queued task per
		// object.
		Object xForm = getXFormForIteration(1);
		for (Iterator<? extends IGeom> it = d_objs.iterator(); it.hasNext(); ) {
			IGeom geom = it.next();
			addTask(taskTransformObject(geom, xForm));
		}
	}

}
