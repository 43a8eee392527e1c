/*
 * Moves a group of objects into a target composite at an insertion index, keeping the order of the
 * array. Every object is first removed from its old parent, with the index adjusted. They are then
 * added one after another to the target. One order-changed event is then sent for the target and
 * every parent touched. The move cannot be undone.
 */
package eltabex.domain.tasks;

import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;

import melvotra.util.PtrHasher;
import melvotra.util.Task;
import melvotra.util.theHashSet;

public class ReorderObjectsTask implements Task {

	private final PyroMod d_mediator;
	private final FDSObject[] d_objs;
	private final FDSComposite d_target;
	private final int d_insertPt;

	public ReorderObjectsTask(
		PyroMod mediator,
		FDSComposite target,
		FDSObject[] objs,
		int insertPt
	) {
		d_mediator = mediator;
		d_target   = target;
		d_objs     = objs;
		d_insertPt = insertPt;
	}

	public boolean canUndo() { return false; }
	public void undo() { }
	public int getEst() { return 1; }

	public void run() {
		d_mediator.pauseUpdates(false);
		Set dirtyParents = new theHashSet(new PtrHasher());
		dirtyParents.add(d_target);


		// The working index shrinks by one for each moved object that sat in the target before it.
		// Example: target [a,b,c,d], move a and c to index 3. Removing a (index 0 < 3) gives 2; c
		// now has index 1 < 2, giving 1. The target is then [b,d], and adding a at 1 and c at 2
		// gives [b,a,c,d].
		int insertPt = d_insertPt;

		for (int i = 0; i < d_objs.length; i++) {

			FDSComposite oldParent = d_objs[i].getParent();

			// Without a parent, look for an earlier moved composite that contains it.
			if (oldParent == null) {
				// Only entries earlier in the array are searched, and the first composite found
				// that is an ancestor of the object becomes its parent for removal.
				for (int j = 0; j < i && oldParent == null; j++) {
					if (!(d_objs[j] instanceof FDSComposite)) continue;
					if (((FDSComposite)d_objs[j]).isDecendent(d_objs[i])) {
						oldParent = (FDSComposite)d_objs[j];
					}
				}
			}

			if (oldParent == d_target && oldParent.indexOf(d_objs[i]) < insertPt) {
				insertPt--;
			}

			dirtyParents.add(oldParent);

			Task task = oldParent.taskRemove(d_objs[i], null);
			task.run();
		}

		for (int i = 0; i < d_objs.length; i++) {
			Task task = d_target.taskAdd(d_objs[i], insertPt);
			task.run();
			// Advancing the index after each add places the objects side by side in array order.
			insertPt+=1;
		}

		d_mediator.resumeUpdates();
		d_mediator.getEvents().changed(dirtyParents, new Object[] { PyroMod.EVT_ORDER_CHANGED });
	}

}
