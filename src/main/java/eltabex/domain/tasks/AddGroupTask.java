/*
 * Creates a named, empty group under a parent and leaves it as the only selected item, with
 * updates paused for the whole change. It reports that it cannot be undone, and its undo does
 * nothing.
 */
package eltabex.domain.tasks;

import eltabex.PyroMod;
import eltabex.domain.geom.FDSComposite;

import melvotra.util.Task;

/**
 * Adds a group (an FDSComposite)
 */

public class AddGroupTask implements Task {

    private final PyroMod d_mediator;
    private final FDSComposite d_parent;
    private final String d_description;

    public AddGroupTask(PyroMod mediator, FDSComposite parent, String description) {
        d_mediator = mediator;
        d_parent = parent;
        d_description = description;
    }

    public boolean canUndo() {
        return false;
    }

    public void undo() {

    }

    public int getEst() {
        return 0;
    }

    public void run() {
        d_mediator.pauseUpdates();

        FDSComposite newGrp = new FDSComposite();
        // The rename task runs right away rather than being queued, because the group is not
        // attached to the parent yet.
        newGrp.taskSetName(d_description).run();
        Task addGroup = d_parent.taskAdd(newGrp); // attach the new composite to the parent
        addGroup.run();
        // The selection is cleared before the group is selected, so the new group ends up as the
        // only selection.
        d_mediator.getSelectionModel().clearSelection();
        d_mediator.getSelectionModel().select(newGrp);

        d_mediator.resumeUpdates();
    }

}
