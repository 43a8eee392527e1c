/*
 * Edits a flow measuring device: a measurement chosen from the domain, a flow direction and a
 * rectangle. The dialog reads and writes measurement and direction through FlowMeasurerDataPanel
 * and the rectangle through AARectanglePanel. save builds a new FlowMeasurer from all three when
 * given null, otherwise calls super.save and updates the existing device. getNewMsr hands the
 * measuring-device base dialog whatever measurement the combo currently shows.
 */
package eltabex.gui.devices;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.measure.Measurement;
import eltabex.gui.comboboxes.MeasurementComboBox;
import eltabex.gui.geom.AARectanglePanel;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

public class FlowMeasurerDlg extends AMsrDeviceDlg<FlowMeasurer> {
    private final FlowMeasurerDataPanel d_dataPanel;
    private final AARectanglePanel d_aaRectanglePanel;

    public FlowMeasurerDlg(JFrame owner, PyroMod domain) {
        super(owner, Intl.__("Flow Measuring Device"), domain, Intl.__("Device Name"), Intl.__("FLOW"));

        d_dataPanel = new FlowMeasurerDataPanel(domain);

        d_aaRectanglePanel = new AARectanglePanel(this);

        guiPanel pane = this.getDialogPane();
        GridBagUtil.add(pane, d_dataPanel, 0, 1, 3, 1, 0, 0, 6, 12, GridBagConstraints.NONE,
                        0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.add(pane, d_aaRectanglePanel, 0, 3, 3, 1, 0, 0, 6, 0, GridBagConstraints.NONE,
                        0.0, 0.0, GridBagConstraints.WEST);
        GridBagUtil.addGlue(pane);
    }

    @Override
    public void load(FlowMeasurer dev) {
        super.load(dev);

        d_dataPanel.load(dev);
        d_aaRectanglePanel.load(dev.getRect());
    }

    @Override
    public FlowMeasurer save(FlowMeasurer dev) {
        // The new-device branch skips super.save; the constructor receives name, measurement,
        // rectangle and direction index directly.
        if (dev == null)
            return new FlowMeasurer(this.getDevcName(), d_dataPanel.getMeasurement(),
                                    d_aaRectanglePanel.saveData(), d_dataPanel.getFlowDir());

        super.save(dev);

        d_dataPanel.save(dev);
        dev.setRect(d_aaRectanglePanel.saveData());
        return dev;
    }

    @Override
    protected Measurement getNewMsr() {
        return d_dataPanel.getMeasurement();
    }

    public static class FlowMeasurerDataPanel extends guiPanel {
        private final PyroMod d_domain;

        private final guiComboBox<Measurement> d_measCombo;
        private final guiComboBox<String> d_directionCombo;
        /**
         * Translated direction labels; their order in the combo fixes the stored index: 0
         * positive, 1 negative, 2 both.
         */
        private final String d_bothID, d_negID, d_posID;

        public FlowMeasurerDataPanel(PyroMod domain) {
            super();

            d_bothID = Intl.__("Both");
            d_negID = Intl.__("Negative");
            d_posID = Intl.__("Positive");

            this.setLayout(new GridBagLayout());

            d_domain = domain;

            guiLabel measLbl = new guiLabel(Intl.__("Quantity") + ":");

            // The combo receives the domain's measurements together with FlowMeasurer's output
            // type and its quantity type.
            d_measCombo = new MeasurementComboBox(domain.getMeasurements(),
                                                  FlowMeasurer.getOutputType(), new int[] { FlowMeasurer.getQuantityType() });
            // Pinning the minimum size to the preferred size keeps GridBagLayout from shrinking
            // the combo when space is short.
            d_measCombo.setMinimumSize(d_measCombo.getPreferredSize());

            d_directionCombo = new guiComboBox<String>(d_posID, d_negID, d_bothID);
            d_directionCombo.setMinimumSize(d_directionCombo.getPreferredSize());
            // Index 2, "Both", is the direction a new device starts with.
            d_directionCombo.setSelectedIndex(2);
            guiLabel flowdirLbl = new guiLabel(Intl.__("Flow Direction") + ":");

            GridBagUtil.add(this, measLbl, 0, 0, 1, 1, 0, 0, 6, 12, GridBagConstraints.NONE,
                            0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_measCombo, 1, 0, 1, 1, 0, 0, 6, 0, GridBagConstraints.NONE,
                            0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, flowdirLbl, 0, 1, 1, 1, 0, 0, 0, 12, GridBagConstraints.NONE,
                            0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_directionCombo, 1, 1, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL,
                            0.0, 0.0, GridBagConstraints.WEST);
        }

        public void load(FlowMeasurer msr) {
            d_measCombo.setSelectedItem(msr.getMeasurement());
            d_measCombo.setEnabled(true);

            // The stored flow direction is used directly as a combo index, so it must be 0, 1 or 2
            // in the label order above.
            d_directionCombo.setSelectedIndex(msr.getFlowDir());
        }

        public void save(FlowMeasurer msr) {
            msr.setMeasurement(d_measCombo.getSelectedItem());
            // The index is saved, not the label text, so the translated strings never reach the
            // device.
            msr.setFlowDir(d_directionCombo.getSelectedIndex());
        }

        public Measurement getMeasurement() {
            return d_measCombo.getSelectedItem();
        }

        public int getFlowDir() {
            return d_directionCombo.getSelectedIndex();
        }
    }
}
