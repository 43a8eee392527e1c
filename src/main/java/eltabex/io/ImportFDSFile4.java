/*
 * Imports an older FDS file by reading it into the legacy model and converting that into the
 * current model. As with the standard import, the directory is recorded, updates are paused while
 * loading, and success adds a recent-file entry, clears the file name and fires change events. The
 * task cannot be undone.
 */
package eltabex.io;

import java.io.File;

import eltabex.PyroMod;
import eltabex.EltaBex;

import melvotra.util.Task;

/**
 * Task for importing an older FDS file through the legacy data structure.
 */
public class ImportFDSFile4 implements Task {
    
    private final EltaBex d_pySim;
    private final PyroMod d_pyMod;
    private final String d_fn;
    private boolean d_success;
    
    public ImportFDSFile4(EltaBex pySim, PyroMod pyMod, String fn) {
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
        d_pySim.setLastDir("File.lastDir.PSMFile", new File(d_fn));
        
        // A fresh legacy model receives the file, so the current model is touched only by the
        // conversion.
        eltabex.legacy_2006_2.PyroMod oldMod = new eltabex.legacy_2006_2.PyroMod();
        d_success = false;
        // Conversion is attempted only if the read succeeded; a failed read leaves d_success
        // false.
        boolean readIt = oldMod.readFDSFile(d_fn);
        if (readIt) {
            // convert to new data structure
            d_success = d_pyMod.fromLegacy(oldMod);
        }
        
        // Success requires both the read and the conversion to succeed.
        if (d_success) {
            d_pySim.getFDSMRUMenu().usedFile(d_fn);
            // changed filenames
            d_pySim.setFilename(null);

            d_pyMod.resumeUpdates();
            // changed model
            d_pyMod.getEvents().changed(d_pyMod,
                        PyroMod.EVT_FILENAME_CHANGED,
                        PyroMod.EVT_MODEL_CHANGED);
        } else {
            // Updates resume on failure too, without firing events.
            d_pyMod.resumeUpdates();
        }
    }
}
