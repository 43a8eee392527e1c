/*
 * Reads an FDS file into the model as a task that cannot be undone, recording the file's directory
 * and, on success, its recent-file entry. Updates are paused for the read and resumed on both
 * outcomes. getSuccess is meaningful only after run.
 */
package eltabex.io;

import java.io.File;

import eltabex.PyroMod;
import eltabex.EltaBex;

import melvotra.util.Task;

/**
 * Task for importing an FDS file to the data structure.
 */
public class ImportFDSFile implements Task {
    
    private final EltaBex d_pySim;
    private final PyroMod d_pyMod;
    private final String d_fn;
    private boolean d_success;
    
    public ImportFDSFile(EltaBex pySim, PyroMod pyMod, String fn) {
        d_pySim = pySim;
        d_pyMod = pyMod;
        d_fn = fn;
        d_success = false;
    }

    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public void undo() {
        assert canUndo();
    }

    @Override
    public int getEst() {
        return 1;
    }
    
    public boolean getSuccess() { return d_success; }

    @Override
    public void run() {
        d_pyMod.pauseUpdates(false);
        // The directory is recorded before reading, so it is kept even when the read fails.
        d_pySim.setLastDir("File.lastDir.PSMFile", new File(d_fn));
        
        d_success = d_pyMod.readFDSFile(d_fn);
        if (d_success) {
            // A successful import also clears the current file name, so the model is no longer
            // tied to a saved file.
            d_pySim.getFDSMRUMenu().usedFile(d_fn);
            // changed filenames
            d_pySim.setFilename(null);

            // Updates resume before the change events are fired, so listeners see the new model.
            d_pyMod.resumeUpdates();
            // changed model
            d_pyMod.getEvents().changed(d_pyMod,
                        PyroMod.EVT_FILENAME_CHANGED,
                        PyroMod.EVT_MODEL_CHANGED);
        } else {
            // On failure updates are still resumed and no events are fired.
            d_pyMod.resumeUpdates();
        }
    }
}
