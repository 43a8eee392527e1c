/*
 * Adds two inputs to the shared measurement-selection dialog: a characteristic velocity for the
 * pressure coefficient and a temperature for gauge heat flux. The constructor builds both rows,
 * groups each row's label, field and unit label, then loads stored values. updateSelection shows
 * each row only while its measurement is ticked. saveValues lets the superclass save first, then
 * writes each extra value only if the boundary output contains the matching measurement.
 */
package eltabex.gui.output;

import java.awt.Component;
import java.awt.GridBagConstraints;

import javax.swing.JFrame;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Boundaries;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.ComponentGroup;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;

public class BoundariesDlg extends MeasurementSetDialog {
    private final Boundaries d_boundaries;

    private final guiConstUnitDoubleField d_charVelFld;

    private final guiConstUnitDoubleField d_gaugeTempFld;

    private final ComponentGroup<Component> d_charVelGroup;

    private final ComponentGroup<Component> d_gaugeTempGroup;

    public BoundariesDlg(final JFrame parent, final PyroMod mediator) {
        super(parent, Intl.__("Animated Boundary Quantities"), 
                mediator.getMeasurements(), mediator.getBoundaryOutput(), 
                Integer.MAX_VALUE, "Dialog.size.x.bndf", "Dialog.size.y.bndf");
        d_boundaries = mediator.getBoundaryOutput();

        // Create editing fields for characteristic velocity and gauge temperature
        UnitSystem unitSystem = EltaBex.getApp().getUnitSystem();

        // Both fields use the application's current unit system, and the unit labels below show
        // the same units so the displayed number and its unit agree.
        d_charVelFld = new guiConstUnitDoubleField(unitSystem.getVelocityUnit());

        d_gaugeTempFld = new guiConstUnitDoubleField(unitSystem.getTempUnit());
        d_gaugeTempFld.aliasValue(null, "TMPA", "");

        // Create labels for velocity and temperature editing fields
        guiLabel charVelLbl = new guiLabel(Intl.__("Characteristic Velocity for Pressure Coefficient:"));
        guiLabel charVelUnitLbl = new guiLabel(unitSystem.getVelocityUnit().toString());

        guiLabel gaugeTempLbl = new guiLabel(Intl.__("Temperature for Measuring Gauge Heat Flux:"));
        guiLabel gaugeTempUnitLbl = new guiLabel(unitSystem.getTempUnit().toString());
        
        // Add fields to pane
        guiPanel pane = getDialogPane();
        // Grid rows 50 and 51 hold the two extra lines; the y++ on each row's last component moves
        // to the next row.
        int y = 50;

        GridBagUtil.add(pane, charVelLbl, 0, y, 1, 1, 0, 6, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(pane, d_charVelFld, 1, y, 1, 1, 0, 6, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(pane, charVelUnitLbl, 2, y++, 1, 1, 0, 6, 6, 0, 0, 0, 0, GridBagConstraints.WEST);

        GridBagUtil.add(pane, gaugeTempLbl, 0, y, 1, 1, 0, 6, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(pane, d_gaugeTempFld, 1, y, 1, 1, 0, 6, 6, 6, 0, 0, 0, GridBagConstraints.WEST);
        GridBagUtil.add(pane, gaugeTempUnitLbl, 2, y++, 1, 1, 0, 6, 6, 0, 0, 0, 0, GridBagConstraints.WEST);
        
        // Create component groups
        d_charVelGroup = new ComponentGroup<Component>(charVelLbl, d_charVelFld, charVelUnitLbl);
        d_gaugeTempGroup = new ComponentGroup<Component>(gaugeTempLbl, d_gaugeTempFld, gaugeTempUnitLbl);

        // Perform desired layout
        pack();
        // Taken after pack so the dialog cannot shrink below the space its packed layout needs.
        setMinimumSize(getPreferredSize());

        // Load default or currently existing values
        loadBoundariesValues();
    }

    protected String getTaskDesc() {
        return Intl.__("Save Boundary Quantities");
    }

    protected void updateSelection() {
        d_gaugeTempGroup.setVisible(isMsrSelected(Measurements.GAUGE_HEAT_FLUX));
        d_charVelGroup.setVisible(isMsrSelected(Measurements.PRESSURE_COEFFICIENT));
    }

    /**
     * Called at the end of the constructor, after the fields exist, because it writes into them
     * and then calls updateSelection.
     */
    public void loadBoundariesValues() {
        // Load pressure coefficient characteristic velocity, if necessary
        if (d_boundaries.getMeasurements().contains(Measurements.PRESSURE_COEFFICIENT)) {
            d_charVelFld.setValue(d_boundaries.getPressCoeffCharVel());
        } else {
            // default value of 1 m/s if not already present
            d_charVelFld.setValue(SIUS.newud(1.0, UnitSystem.VELOCITY));
        }

        if (d_boundaries.getMeasurements().contains(Measurements.GAUGE_HEAT_FLUX)) {
            d_gaugeTempFld.setValue(d_boundaries.getGaugeTemperature());
        } else {
            d_gaugeTempFld.setValue(null);
        }

        // Initialize fields
        updateSelection();
    }

    /**
     * The superclass save runs first; an extra value is then stored only if its measurement is in
     * the boundary output, so a hidden row's field is not written.
     */
    public void saveValues() {  
        super.saveValues();

        if (d_boundaries.getMeasurements().contains(Measurements.PRESSURE_COEFFICIENT)) {
            d_boundaries.setPressCoeffCharVel(d_charVelFld.getValue());
        }
        
        if (d_boundaries.getMeasurements().contains(Measurements.GAUGE_HEAT_FLUX)) {
            d_boundaries.setGaugeTemperature(d_gaugeTempFld.getValue());
        }
    }
}
