/*
 * Device dialog for measuring devices that adds a confirmation step to ADeviceDlg's name
 * validation. If the chosen measurement has a different unit type from the loaded device's, and
 * other objects depend on the device, the user must agree before the change is accepted. load must
 * run first so the loaded device is known.
 */
package eltabex.gui.devices;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.devices.measurers.IMeasurer;
import eltabex.domain.measure.Measurement;

import melvotra.util.theUtil;

public abstract class AMsrDeviceDlg<T extends IMeasurer> extends ADeviceDlg<T> {
    
    /**
     * Set by load, and null while nothing has been loaded.
     */
    private T d_loadedDevice;
    
    public AMsrDeviceDlg(JFrame owner, String title, PyroMod pyMod, String devcLabel, String defaultName) {
        super(owner, title, pyMod, devcLabel, defaultName);
    }

    @Override
    public void load(T devc) {
        super.load(devc);
        d_loadedDevice = devc;
    }

    /** Returns the measurement currently chosen in the dialog */
    protected abstract Measurement getNewMsr();
    
    @Override
    public boolean validateData() {
        if(!super.validateData())
            return false;
        
        Measurement newMsr = getNewMsr();
        // There is nothing to confirm without a loaded device, or when the chosen measurement
        // equals the current one.
        if( d_loadedDevice == null
         || theUtil.equal(newMsr, d_loadedDevice.getMeasurement()))
            return true;
        
        // Confirm changes if changing the quantity type will cause dependent objects to reinterpret their units
        if( d_loadedDevice.getMeasurement().getUnitType() != newMsr.getUnitType()
         && !getModel().takeDepSnapshot(DepSnapshot.COLLECT_REVERSE).getDependents(d_loadedDevice).isEmpty()
         && JOptionPane.showConfirmDialog(this,
                                          Intl.__("Changing the quantity type will cause the objects using this device to\n" +
                                             "reinterpret their units.  Would you like to continue?"),
                                          Intl.__("Change Quantity Type?"), JOptionPane.YES_NO_OPTION)
                    != JOptionPane.YES_OPTION)
            return false;
            

        
        // Reached when the unit type is unchanged, no objects depend on the device, or the user
        // answered yes.
        return true;
    }
}
