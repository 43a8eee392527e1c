/*
 * Edits an aspirator sampler, which has only the shared device fields plus a free-point location
 * placed in row 4 below a separator in row 3. load fills the base fields first, then the location
 * panel. save creates a new AspiratorSampler from the name and location when given null; otherwise
 * it runs super.save and sets the location on the existing device.
 */
package eltabex.gui.devices;

import java.awt.GridBagConstraints;

import javax.swing.JFrame;
import javax.swing.JSeparator;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.gui.geom.FreePointLocPanel;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiPanel;

public class AspiratorSamplerDlg extends ADeviceDlg<AspiratorSampler> {
    private final FreePointLocPanel d_pointLocPanel = new FreePointLocPanel();

    public AspiratorSamplerDlg(JFrame parent, PyroMod domain) {
        super(parent, Intl.__("Aspirator Sampler"), domain, Intl.__("Sampler Name"), Intl.__("ASAMP"));

        guiPanel pane = this.getDialogPane();

        JSeparator separator = new JSeparator();
        GridBagUtil.add(pane, separator, 0, 3, 3, 1, 6, 0, 12, 0, GridBagConstraints.HORIZONTAL,
                        0.0, 0.0, GridBagConstraints.WEST);

        GridBagUtil.add(pane, d_pointLocPanel, 0, 4, 3, 1, 0, 0, 0, 0, GridBagConstraints.NONE,
                        0.0, 0.0, GridBagConstraints.WEST);
    }

    @Override
    public void load(AspiratorSampler dev) {
        super.load(dev);
        d_pointLocPanel.load(dev.getLocation());
    }

    @Override
    public AspiratorSampler save(AspiratorSampler dev) {
        // The new-device branch skips super.save, so only name and location are set.
        if (dev == null)
            return new AspiratorSampler(this.getDevcName(), d_pointLocPanel.getFreePointLoc());

        super.save(dev);
        dev.setLocation(d_pointLocPanel.getFreePointLoc());
        return dev;
    }
}
