/*
 * Adds geometry already imported from DXF to the model. run first optionally removes top-level
 * layers that contain no objects, then optionally adds the background image floor, and finally
 * adds the import root to the obstructions. The task cannot be undone.
 */
package eltabex.io;

import java.util.ArrayList;

import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.dxf.Settings;

import melvotra.util.Task;

/**
 * Task for adding imported DXF geometry to the PyroMod data
 * structure, according to the given DXF Settings.
 */
public class ImportDXFTask implements Task {

    private final PyroMod d_pyMod;
    private final FDSComposite d_importRoot;
    private final Floor d_imgFloor;
    private final Settings d_prefs;
    
    public ImportDXFTask(PyroMod pyMod, FDSComposite importRoot, 
            Floor imgFloor, Settings prefs) {
        d_pyMod = pyMod;
        d_imgFloor = imgFloor;
        d_prefs = prefs;
        d_importRoot = importRoot;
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
        return 2;
    }

    @Override
    public void run() {
        // Updates are paused only while layers are pruned and are resumed before the floor and
        // obstructions are added.
        d_pyMod.pauseUpdates(false);

        if (!d_prefs.getBoolVal("dxf.import.emptylayers")) {
            // remove any empty layers
            ArrayList<FDSObject> remList = new ArrayList<>(d_importRoot.size());
            for (FDSObject o : d_importRoot) {
                if (!(o instanceof FDSComposite)) {
                    continue;
                }
                FDSComposite c = (FDSComposite) o;
                // The true flag makes the check recursive, so a layer counts as empty only if it
                // holds no objects at any depth.
                if (c.toCollection(FDSObject.class, true).isEmpty()) {
                    remList.add(o);
                }
            }
            // Empty layers are collected first and removed after the loop, so the root is not
            // changed while it is being iterated.
            d_importRoot.taskRemoveAll(remList, null).run();
        }

        d_pyMod.resumeUpdates();

        if (d_prefs.getBoolVal("dxf.import.bgimage")) {
            // add the background image floor
            d_pyMod.getFloorManager().taskAdd(d_imgFloor).run();
        }

        // The root is added last, after any pruning, so only the remaining layers reach the model.
        d_pyMod.getObstructions().taskAdd(d_importRoot).run();
    }
}
