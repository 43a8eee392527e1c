/*
 * Edits a dry pipe's depressurize delay, shown in the current unit system's time unit next to the
 * shared device fields. The field accepts only a range above zero and starts at the delay of a
 * freshly built DryPipe, so a new pipe shows that default until load replaces it. save builds a
 * new DryPipe from name and delay when given null, otherwise updates the existing one after
 * super.save.
 */
package eltabex.gui.devices;

import java.awt.GridBagConstraints;

import javax.swing.JFrame;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDoubleVR;

public class DryPipeDlg extends ADeviceDlg<DryPipe> {
    private final guiConstUnitDoubleField d_delayFld;

    public DryPipeDlg(JFrame owner, PyroMod domain) {
        super(owner, Intl.__("Dry Pipe"), domain, Intl.__("Pipe Name"), Intl.__("DRYPIPE"));

        guiLabel lbl = new guiLabel(Intl.__("Depressurize delay:"));
        UnitSystem us = EltaBex.getApp().getUnitSystem();
        d_delayFld = new guiConstUnitDoubleField(us.getTimeUnit());
        // The lower bound is given in seconds, independent of the time unit the field displays.
        d_delayFld.setValueRange(UnitDoubleVR.above(0.0, SI.SECOND, false));
        guiLabel lbl2 = new guiLabel(us.getTimeUnit().toString());

        guiPanel pane = this.getDialogPane();
        GridBagUtil.add(pane, lbl, 0, 1, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE,
                        0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(pane, d_delayFld, 1, 1, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE,
                        0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(pane, lbl2, 2, 1, 1, 1, 0, 0, 6, 6, GridBagConstraints.NONE,
                        0.0, 0.0, GridBagConstraints.WEST);

        // A throwaway DryPipe with an empty name provides the default delay shown before any load.
        DryPipe defs = new DryPipe("");
        d_delayFld.setValue(defs.getDelay());
    }

    @Override
    public void load(DryPipe dev) {
        super.load(dev);

        d_delayFld.setValue(dev.getDelay());
    }

    @Override
    public DryPipe save(DryPipe dev) {
        if (dev == null)
            return new DryPipe(this.getDevcName(), d_delayFld.getValue());

        super.save(dev);

        dev.setDelay(d_delayFld.getValue());
        return dev;
    }
}
