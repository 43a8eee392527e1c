/*
 * Builds the editor dialog for an aspirator device, stacking a bypass flow rate field, a table of
 * sampler connections and a free-point location panel in rows of the shared dialog pane. load
 * copies the device's flow rate, location and sampler lines into these panels. save builds a new
 * Aspirator from the fields when given null, or else writes them into the given one, and in both
 * cases then sets its sampler lines from the table. The table has one row per AspiratorSampler in
 * the domain, with parallel arrays holding each row's enabled flag, delay and flow rate in the
 * current unit system's units.
 */
package eltabex.gui.devices;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JSeparator;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.gui.geom.FreePointLocPanel;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.NamedSorter;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.TitleSeparator;
import melvotra.gui.guiConstUnitDoubleField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.units.UnitDouble;
import melvotra.util.FilteredCollection;
import melvotra.util.SortCache;

public class AspiratorDlg extends ADeviceDlg<Aspirator> {
    private final AspiratorDataPanel d_dataPanel = new AspiratorDataPanel();
    private final FreePointLocPanel d_pointLocPanel = new FreePointLocPanel();
    private final SamplerPanel d_samplerPanel;

    public AspiratorDlg(JFrame parent, PyroMod domain) {
        super(parent, Intl.__("Aspirator"), domain, Intl.__("Aspirator Name"), Intl.__("ASP"));

        guiPanel pane = this.getDialogPane();

        TitleSeparator titleSeparator = new TitleSeparator(Intl.__("Input Samplers"));

        // currRow starts at 1 and is pre-incremented, so the data panel lands in row 2, the title
        // in 3, the sampler panel in 4, the separator in 5 and the location panel in 6; rows 0 and
        // 1 are not filled here.
        int currRow = 1;
        GridBagUtil.add(pane, d_dataPanel, 0, ++currRow, 3, 1, 0, 0, 6, 12, GridBagConstraints.NONE,
                        0.0, 0.0, GridBagConstraints.WEST);

        currRow++;
        GridBagUtil.add(pane, titleSeparator, 0, currRow, 3, 1, 0, 0, 6, 12, GridBagConstraints.HORIZONTAL,
                        1.0, 0.0, GridBagConstraints.WEST);

        d_samplerPanel = new SamplerPanel(domain);
        // Only this row has weight 1.0 in both directions and BOTH fill, so extra dialog space
        // goes to the sampler table.
        GridBagUtil.add(pane, d_samplerPanel, 0, ++currRow, 3, 1, 0, 12, 6, 12, GridBagConstraints.BOTH,
                        1.0, 1.0, GridBagConstraints.WEST);

        JSeparator separator = new JSeparator();
        GridBagUtil.add(pane, separator, 0, ++currRow, 3, 1, 6, 0, 12, 0, GridBagConstraints.HORIZONTAL,
                        0.0, 0.0, GridBagConstraints.WEST);

        GridBagUtil.add(pane, d_pointLocPanel, 0, ++currRow, 3, 1, 0, 0, 0, 0, GridBagConstraints.NONE,
                        0.0, 0.0, GridBagConstraints.WEST);
    }

    @Override
    public void load(Aspirator dev) {
        super.load(dev);

        d_dataPanel.setFlowRate(dev.getBypassFlowrate());

        d_pointLocPanel.load(dev.getLocation());

        d_samplerPanel.load(dev);
    }

    @Override
    public Aspirator save(Aspirator dev) {
        // The null branch skips super.save, so a new device gets only what the constructor takes:
        // name, flow rate and location.
        if (dev == null)
            dev = new Aspirator(this.getDevcName(),
                                d_dataPanel.getFlowRate(), d_pointLocPanel.getFreePointLoc());
        else {
            super.save(dev);
            dev.setBypassFlowrate(d_dataPanel.getFlowRate());
            dev.setLocation(d_pointLocPanel.getFreePointLoc());
        }

        // Runs for new and existing devices alike, so the sampler lines always come from the
        // table's current state.
        d_samplerPanel.save(dev);
        return dev;
    }

    /**
     * Shows the bypass flow rate in one row: a label, a value field in the mass flow rate unit,
     * and a label naming that unit.
     */
    public static class AspiratorDataPanel extends guiPanel {
        private final UnitSystem d_currentUS;
        private final guiConstUnitDoubleField d_flowRate;

        public AspiratorDataPanel() {
            super();

            // The unit system is read once, so the field and its unit label keep the unit that was
            // active when the panel was built.
            d_currentUS = ((EltaBex) Application.getApp()).getUnitSystem();

            this.setLayout(new GridBagLayout());

            guiLabel flrLbl = new guiLabel(Intl.__("Bypass Flow Rate") + ":");

            // The starting value comes from a throwaway Aspirator built with an empty name and
            // null, so a fresh dialog shows the domain class's default bypass flow rate.
            d_flowRate = new guiConstUnitDoubleField(d_currentUS.getMassFlowrateUnit(),
                                                 (new Aspirator("", null)).getBypassFlowrate());
            guiLabel flrUnit = new guiLabel(d_flowRate.getUnit().toString());

            GridBagUtil.add(this, flrLbl, 0, 0, 1, 1, 0, 0, 0, 12, GridBagConstraints.NONE,
                            0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_flowRate, 1, 0, 1, 1, 0, 0, 0, 12, GridBagConstraints.NONE,
                            0.0, 0.0, GridBagConstraints.WEST);
            GridBagUtil.add(this, flrUnit, 2, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.NONE,
                            0.0, 0.0, GridBagConstraints.WEST);
        }

        public UnitDouble getFlowRate() {
            return d_flowRate.getValue();
        }

        public void setFlowRate(UnitDouble flowrate) {
            d_flowRate.setValue(flowrate);
        }
    }

    /**
     * Shows the sampler table inside a table editor, or a message label when the domain has no
     * samplers at construction time.
     */
    private class SamplerPanel extends guiPanel {
        private guiTable d_table;
        private final SamplerTableModel d_tableModel;

        public SamplerPanel(PyroMod domain) {
            super(new BorderLayout());

            d_tableModel = new SamplerTableModel(domain);
            // The table exists only when at least one sampler is present; otherwise d_table stays
            // null, which validateData checks before committing.
            if (d_tableModel.getRowCount() > 0) {
                d_table = new guiTable(d_tableModel, 0);
                guiTableEditor tblEdtr = new guiTableEditor(d_table, 0);

                // The width returned by column auto-sizing becomes the editor's preferred width,
                // with a fixed preferred height of 100.
                int width = d_table.autoSizeColumns(true, 100);
                tblEdtr.setPreferredSize(new Dimension(width, 100));

                this.add(tblEdtr, BorderLayout.CENTER);
            }
            else {
                this.add(new guiLabel(Intl.__("There are currently no samplers in the model.")), BorderLayout.CENTER);
            }
        }

        public void load(Aspirator dev) {
            d_tableModel.load(dev);
        }

        public void save(Aspirator dev) {
            d_tableModel.save(dev);
        }

        @Override
        public boolean validateData() {
            // Commits any cell still being edited so a typed delay or flow rate reaches the model
            // before the base validation and a following save.
            if (d_table != null)
                d_table.commitEditing();
            return super.validateData();
        }

        /**
         * Four columns: enabled flag, sampler name, transfer delay and flow rate; row i always
         * stands for d_samplers.get(i) and index i of the three arrays.
         */
        private class SamplerTableModel extends AbstractTableModel {
            private final Unit d_frUnit;
            private final Unit d_delayUnit;

            /**
             * AspiratorSampler devices of the domain, filtered by class and ordered with
             * NamedSorter; its size fixes the length of every array below.
             */
            private final SortCache<AspiratorSampler> d_samplers;

            private final boolean d_enabled[];
            /**
             * Delays and flow rates are boxed so a cell can hold null; save skips any row where
             * either is null.
             */
            private final Double d_delays[];
            private final Double d_flowrates[];

            public SamplerTableModel(PyroMod domain) {
                d_samplers = new SortCache<AspiratorSampler>(new FilteredCollection(
                                                             domain.getDevices().toCollection(), AspiratorSampler.class),
                                                             new NamedSorter());
                d_enabled = new boolean[d_samplers.size()];

                UnitSystem us = EltaBex.getApp().getUnitSystem();

                d_frUnit = us.getUnit(UnitSystem.MASS_FLOWRATE);
                d_delayUnit = us.getUnit(UnitSystem.TIME);

                // A SamplerLine with a null sampler supplies the default delay and flow rate,
                // converted to the display units; three samplers give three disabled rows all
                // showing these defaults.
                Aspirator.SamplerLine defs = new Aspirator.SamplerLine(null);
                Arrays.fill(d_enabled, false);

                d_delays = new Double[d_samplers.size()];
                Arrays.fill(d_delays, defs.d_delay.getValue(d_delayUnit));

                d_flowrates = new Double[d_samplers.size()];
                Arrays.fill(d_flowrates, defs.d_flowrate.getValue(d_frUnit));
            }

            /**
             * Builds a new list from rows that are enabled and have both numbers, wrapping each
             * back into a UnitDouble with the display unit; e.g. flags {true,false,true} with row
             * 2's delay null yield one line, for row 0.
             */
            public void save(Aspirator dev) {
                List<Aspirator.SamplerLine> lines = new ArrayList<Aspirator.SamplerLine>();

                for (int i = 0; i < d_enabled.length; ++i) {
                    if (!d_enabled[i])
                        continue;

                    if ((d_flowrates[i] == null) || (d_delays[i] == null))
                        continue;

                    UnitDouble flr = new UnitDouble(d_flowrates[i], d_frUnit);
                    UnitDouble del = new UnitDouble(d_delays[i], d_delayUnit);

                    lines.add(new Aspirator.SamplerLine(d_samplers.get(i), flr, del));
                }

                // The device receives the whole list built here, an empty one when no row
                // qualifies, so an unchecked row leaves no line for its sampler.
                dev.setSamplerLines(lines);
            }

            /**
             * Each existing line is matched to its sampler's row with indexOf, which is then
             * marked enabled with the line's values in display units; rows without a line keep
             * their current values.
             */
            public void load(Aspirator dev) {
                for (Aspirator.SamplerLine line : dev.getSamplerLines()) {
                    int idx = d_samplers.indexOf(line.d_sampler);

                    d_enabled[idx] = true;
                    d_delays[idx] = line.d_delay.getValue(d_delayUnit);
                    d_flowrates[idx] = line.d_flowrate.getValue(d_frUnit);
                }
            }

            @Override
            public int getRowCount() {
                return d_samplers.size();
            }

            @Override
            public int getColumnCount() {
                return 4;
            }

            @Override
            public String getColumnName(int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return Intl.__("Enabled");

                    case 1:
                        return Intl.__("Sampler");

                    case 2:
                        // The unit is named in the header because the cells hold bare Doubles in
                        // the display unit.
                        return String.format(Intl.__("Transfer Delay (%s)"), d_delayUnit.toString());

                    case 3:
                        return String.format(Intl.__("Flowrate (%s)"), d_frUnit.toString());

                    default:
                        return null;
                }
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // These classes match what getValueAt returns per column: Boolean for the flag,
                // String for the name, Double for delay and flow rate.
                switch (columnIndex) {
                    case 0:
                        return Boolean.class;

                    case 1:
                        return String.class;

                    case 2:
                        return Double.class;

                    case 3:
                        return Double.class;

                    default:
                        return null;
                }
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Only the sampler name column (1) is read-only; the other three write into the
                // arrays through setValueAt.
                return ((columnIndex == 0) || (columnIndex == 2) || (columnIndex == 3));
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return d_enabled[rowIndex];

                    case 1:
                        return d_samplers.get(rowIndex).getName();

                    case 2:
                        return d_delays[rowIndex];

                    case 3:
                        return d_flowrates[rowIndex];

                    default:
                        return null;
                }
            }

            @Override
            public void setValueAt(Object value, int rowIndex, int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        // A null flag is ignored because unboxing it into the primitive array
                        // would throw; null delays and flow rates are stored and later skipped by
                        // save.
                        if (value != null)
                            d_enabled[rowIndex] = (Boolean) value;
                        break;

                    case 2:
                        d_delays[rowIndex] = (Double) value;
                        break;

                    case 3:
                        d_flowrates[rowIndex] = (Double) value;
                        break;
                }

                // The single-row event marks every column of the edited row as changed.
                this.fireTableChanged(new TableModelEvent(this, rowIndex));
            }
        }
    }
}
