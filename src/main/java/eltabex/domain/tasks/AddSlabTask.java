/*
 * Hands the given slabs and the model to the slab dialog's saveValues, which writes the values
 * itself. The task reports that it cannot be undone, its undo is empty, and its estimate is 0.
 */
package eltabex.domain.tasks;

import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.geom.Slab;
import eltabex.gui.geom.SlabDialog;

import melvotra.util.Task;

/**
 * task to add multiple slabs
 */

public class AddSlabTask implements Task {

    private final PyroMod d_pyMod;
    private final Collection<? extends Slab> d_slabs;
    private final SlabDialog d_dlg;

    public AddSlabTask(PyroMod pm, Collection<? extends Slab> slabs, SlabDialog dialog) {
        d_pyMod = pm;
        d_slabs = slabs;
        d_dlg = dialog;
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
        // All the work is done by the dialog, so the task keeps no state to reverse.
        d_dlg.saveValues(d_pyMod, d_slabs);
    }

}
