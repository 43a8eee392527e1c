/*
 * Passes the vents, the model and a surface manager to the vent dialog's saveValues, which applies
 * the dialog's values. The task reports that it cannot be undone and its undo does nothing, so
 * nothing is recorded here for reversal.
 */
package eltabex.domain.tasks;

import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.geom.Vent;
import eltabex.gui.geom.VentDialog;

import melvotra.util.Task;

/**
 * Task for adding in vents to PyroMod.
 */

public class AddVentTask implements Task {

    private final PyroMod d_pyMod;
    private final Vent[] d_vents;
    private final SurfaceManager d_surfMgr;
    private final VentDialog d_dlg;

    public AddVentTask(PyroMod mediator, Vent[] vents, SurfaceManager surfaceManager, VentDialog dialog) {
        d_pyMod = mediator;
        d_vents = vents;
        d_surfMgr = surfaceManager;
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
        // The surface manager is supplied by the caller and handed straight on with the vents.
        d_dlg.saveValues(d_pyMod, d_vents, d_surfMgr);
    }
}
