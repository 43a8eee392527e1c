/*
 * A collection of reactions that tracks which one is active. add makes the first reaction active
 * and each later one inactive. taskSetActiveReaction builds an undoable switch between the current
 * active reaction and a given one.
 */
package eltabex.domain.reaction;

import java.io.Serializable;

import eltabex.domain.managers.APyroUniqueMap;

import melvotra.util.AUndoableTask;
import melvotra.util.Task;

public class ReactionList extends APyroUniqueMap<Reaction> implements Serializable {
	private static final long serialVersionUID = 1;
	public ReactionList() { super(false); }
	
	@Override
	protected boolean add(Reaction object) {
		// The first reaction added becomes the active one.
		pauseUpdates();
		// Updates stay paused across the add and the setActive call so listeners see one combined
		// change, and each branch resumes before returning. For example, adding to an empty list
		// gives size 1, so that reaction becomes active. A second add gives size 2, so it is set
		// inactive.
		if (super.add(object)) {
			if (this.size() == 1)
				object.setActive(true);
			else
				object.setActive(false);
			resumeUpdates();
			return true;
		}
		resumeUpdates();
		return false;
	}
	
	public Reaction getActiveReaction() {
		for (Reaction r : this)
			if (r.isActive()) return r;
		return null;
	}
	
	public Task taskSetActiveReaction(final Reaction reac) {
		// The active reaction is captured when the task is created, not when it runs, so undo
		// restores that reaction. Either reference may be null, and each null one is skipped.
		final Reaction active = getActiveReaction();
		return new AUndoableTask() {
			public void undo() {
				ReactionList.this.pauseUpdates();
				if (reac != null) reac.setActive(false);
				if (active != null) active.setActive(true);
				ReactionList.this.resumeUpdates();
			}
			public void run() {
				ReactionList.this.pauseUpdates();
				if (active != null) active.setActive(false);
				if (reac != null) reac.setActive(true);
				ReactionList.this.resumeUpdates();
			}
		};
	}
}
