package eltabex.domain.devices;

import eltabex.domain.geom.AttachedPointLoc;

import melvotra.util.AUndoableTask;

/**
 * Saves the location of an attached point device when run and restores it on undo.
 */
public class AttachedLocSaveTask extends AUndoableTask {

    private final IAttachedPointDevice d_device;
    private AttachedPointLoc d_loc;

    public AttachedLocSaveTask(IAttachedPointDevice device) {
        d_device = device;
    }

    public void run() {
        d_loc = d_device.getAttachedLocation();
    }

    public void undo() {
        d_device.setLocation(d_loc);
    }
}
