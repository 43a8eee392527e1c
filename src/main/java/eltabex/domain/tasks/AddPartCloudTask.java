package eltabex.domain.tasks;

import eltabex.PyroMod;
import eltabex.domain.geom.PartCloud;
import eltabex.gui.geom.ParticleCloudDlg;

import melvotra.util.Task;

/**
 * Add multiple particle clouds task. due to the design of ParticleCloudDlg and the idea behind
 * Task, this doesn't really fit into the runnable
 */
public class AddPartCloudTask implements Task {

    private final PyroMod d_pyMod;
    private final PartCloud[] d_partClouds;
    private final ParticleCloudDlg d_dlg;

    public AddPartCloudTask(PyroMod pyMod, PartCloud[] partClouds, ParticleCloudDlg dialog) {
        d_pyMod = pyMod;
        // The array is stored, not copied. The dialog's saveValues does all the work when run.
        d_partClouds = partClouds;
        d_dlg = dialog;
    }

    /**
     * Not undoable, since nothing is recorded to reverse.
     */
    public boolean canUndo() {
        return false;
    }

    public void undo() {

    }

    public int getEst() {
        return 0;
    }

    public void run() {
        d_dlg.saveValues(d_pyMod, d_partClouds);
    }

}
