package eltabex.domain.devices;

import eltabex.domain.geom.FreePointLoc;

import melvotra.util.AUndoableTask;

/**
 * Saves the location of a free point device when run and restores it on undo.
 */
public class FreeLocSaveTask extends AUndoableTask {

    private final IFreePointDevice d_device;
    private FreePointLoc d_loc;

    public FreeLocSaveTask(IFreePointDevice device) {
        d_device = device;
    }

    public void run() {
        // setLocation replaces the location object, so keeping the reference is enough.
        d_loc = d_device.getLocation();
    }

    public void undo() {
        d_device.setLocation(d_loc);
    }
}
