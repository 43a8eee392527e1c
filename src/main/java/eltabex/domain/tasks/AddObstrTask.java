package eltabex.domain.tasks;

import java.util.Collection;

import eltabex.domain.geom.FDSObject;
import eltabex.gui.geom.FDSObjectDialog;

import melvotra.util.Task;

/**
 * task to add in obstruction, since AddObstructionDlg has a list of obstructions in it, we use this
 * fairly less "task like" method of the dialog doing the running.
 */

public class AddObstrTask implements Task {

    private final Collection<? extends FDSObject> d_objs;
    private final FDSObjectDialog d_dlg;

    /**
     * Constructs a task to run a dialog that put in the specified objects.
     * 
     * @param objects
     *            all the objects to put in
     * @param dialog
     *            AddObstructionDlg with info to put in
     */
    public AddObstrTask(Collection<? extends FDSObject> objects, FDSObjectDialog dialog) {
        // The collection is stored, not copied. The dialog's saveValues does all the work on these
        // objects when run.
        d_objs = objects;
        d_dlg = dialog;
    }

    public boolean canUndo() {
        // Not undoable, since the dialog does the saving and this task records nothing to reverse.
        return false;
    }

    public void undo() {
        ;
    }

    public int getEst() {
        return 0;
    }

    public void run() {
        d_dlg.saveValues(d_objs);
    }

}
