/*
 * Shows a table with one row for each measurement that can produce an isosurface: an enable
 * checkbox, the quantity name, contour values as text and the unit. The inner table model keeps
 * parallel per-row arrays in the order of d_availMsr and is filled from the isosurface manager
 * during construction. Contour cells use a custom renderer and editor that convert between a
 * List<UnitDouble> and semicolon-separated text in the row's unit. On OK the enabled rows become
 * Isosurface objects sent as one composite clear-then-add task, after validateData has committed
 * any open edit and rejected enabled rows without contours.
 */
package eltabex.gui.output;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.AbstractCellEditor;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.Isosurface;
import eltabex.domain.output.IsosurfaceMgr;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiPanel;
import melvotra.gui.table.guiTable;
import melvotra.units.UnitDouble;
import melvotra.util.CompositeTask;
import melvotra.util.Global;

public class IsofDialog extends guiDialog {
    private final PyroMod d_pyroMod = EltaBex.getApp().getMediator();

    private final UnitSystem d_unitSystem = EltaBex.getApp().getUnitSystem();

    private final IsosurfaceMgr d_isofList = d_pyroMod.getIsofList();

    private final guiTable d_table;

    /**
     * Field initializers run top to bottom, so d_pyroMod and d_isofList are set before this model
     * and the table are built.
     */
    private final IsofTableModel d_model = new IsofTableModel(d_pyroMod.getMeasurements()); 

    public IsofDialog(final JFrame parent) {
        super(parent, Intl.__("Animated Isosurfaces"), 9);

        d_table = new guiTable(d_model, 0);   

        // Set column renderers / editors
        final TableColumn contourCol = d_table.getColumnModel().getColumn(2);
        // Column 2 holds List<UnitDouble> values, so it needs the text converters defined below
        // instead of the default ones.
        contourCol.setCellRenderer(new UnitDoubleListRenderer());
        contourCol.setCellEditor(new UnitDoubleListEditor());

        final JScrollPane scrollPane = new JScrollPane(d_table);

        // Set desired format for 'Enabled' column
        final TableColumn enabledCol = d_table.getColumnModel().getColumn(0);
        enabledCol.setMaxWidth(enabledCol.getPreferredWidth());

        // Set desired format for 'Contours' column
        contourCol.setPreferredWidth(200);

        // Set preferred column widths
        d_table.autoSizeColumns(true, 200);

        // Set desired layout
        final guiPanel pane = getDialogPane();
        pane.setLayout(new GridBagLayout());

        int y = 0;
        GridBagUtil.add(pane, scrollPane, 0, y++, 2, 1, 0, 18, 6, 12, 1, 1.0, 1.0, GridBagConstraints.WEST);

        // Load desired values
        d_model.loadValues();

        setResizable(true);

        setMinimumSizeEnabled(true);

        loadPreferredSize("Dialog.size.x.isof", "Dialog.size.y.isof");

        // When a row's Output box becomes checked, the selection jumps to that row's contour cell
        // so values can be typed right away; unchecking leaves the selection alone.
        d_model.addTableModelListener(new TableModelListener() {
            public void tableChanged(final TableModelEvent e) {
                if (e.getColumn() == 0) {
                    final int row = e.getFirstRow();

                    // Goto entry for new contour line
                    if ((Boolean) d_model.getValueAt(row, 0)) {
                        d_table.changeSelection(row, 2, false, false);
                    }
                }
            }
        });
    }
    
    public int doModal() {
        int retVal = super.doModal();

        // Save the preferred size of the dialog
        savePreferredSize("Dialog.size.x.isof", "Dialog.size.y.isof");

        // The model is saved only when the dialog returns 1, but the window size is saved on every
        // close.
        if (retVal == 1) {
            d_model.saveValues();
        }

        return retVal;
    }

    public boolean validateData() {
        if (!super.validateData()) {
            return false;
        }

        // Commits any open contour edit first so validation sees parsed values; if the typed text
        // cannot be parsed, the editor refuses to stop and validation fails here.
        if (!d_table.commitEditing()) {
            return false;
        }

        return d_model.validateData();
    }

    /**
     * Converts each value to the unit of the row's measurement and joins them with "; ", with no
     * trailing delimiter: values 1.0 and 2.5 give "1.0; 2.5", and an empty list gives "".
     */
    private String renderUDList(final JTable table, final int row, final int col, final List<UnitDouble> value) {
        final Measurement msr = d_model.d_availMsr[row];
        final Unit unit = d_unitSystem.getUnit(msr.getUnitType());        
        final StringBuffer sBuff = new StringBuffer();

        if (!value.isEmpty()) {
            for (int i = 0; i < value.size() - 1; i++) {
                final UnitDouble ud = value.get(i);
                sBuff.append(ud.getValue(unit));
                sBuff.append("; ");
            }

            // Do not add the delimiter at the end
            sBuff.append(value.get(value.size() - 1).getValue(unit));
        }

        return sBuff.toString();
    }

    /**
     * Splits on spaces and semicolons, so "1; 2 3" gives three values and repeated delimiters add
     * no empty tokens. Blank text gives an empty list. If any token fails to parse, the method
     * returns null for the whole text, not a partial list.
     */
    private List<UnitDouble> parseUDList(final Measurement msr, final String s) {
        final Unit unit = d_unitSystem.getUnit(msr.getUnitType());
        final List<UnitDouble> uds = new ArrayList<UnitDouble>();

        StringTokenizer st = new StringTokenizer(s, " ;");

        while (st.hasMoreTokens()) {
            String newS = st.nextToken().trim();
            double val;

            try {
                val = Global.parseDouble(newS);
                uds.add(new UnitDouble(val, unit));
            } catch (ParseException e) {
                return null;
            }
        }

        return uds;
    }

    /*** Helper classes ***/
    private class UnitDoubleListEditor extends AbstractCellEditor implements TableCellEditor {
        private JTextField d_field = new JTextField();

        /**
         * The row's measurement is kept so stopCellEditing parses the text in that row's unit.
         */
        private Measurement d_editingMeasure;

        private List<UnitDouble> d_list;

        public Component getTableCellEditorComponent(final JTable table, final Object value,
                boolean isSelected, int row, int column) {
            // Save current editing row
            d_editingMeasure = d_model.d_availMsr[row];
            d_list = (List<UnitDouble>) value;

            // Update the text field text
            d_field.setText(renderUDList(table, row, column, d_list));

            return d_field;
        }

        /**
         * Returning false on bad input keeps the editor open with the user's text. On success the
         * parsed list replaces d_list before the superclass call notifies listeners, so the JTable
         * then reads the new list through getCellEditorValue.
         */
        public boolean stopCellEditing() {
            // Attempt to parse the UnitDouble list and update the list
            List<UnitDouble> udList = parseUDList(d_editingMeasure, d_field.getText());

            if (udList == null) {
                return false;
            } else {
                d_list = udList;
            }

            // Perform default task for stopping cell editing
            super.stopCellEditing();
            return true;
        }
        
        public Object getCellEditorValue() {
            return d_list;
        }
    }

    private class UnitDoubleListRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(final JTable table, final Object value,
                final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            // The superclass call sets colors and borders for selection and focus; setText then
            // replaces the list's default string with the formatted values.
            final Component rend = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            final List<UnitDouble> uds = (List<UnitDouble>) value;
            setText(renderUDList(table, row, column, uds));
            
            return rend;            
        }
    }

    private class IsofTableModel extends AbstractTableModel {
        /**
         * Lets loadValues find a stored surface's row from its measurement.
         */
        private final Map<Measurement, Integer> d_ixMap; 

        private final Measurement[] d_availMsr;

        private final boolean[] d_enableStatus;

        /**
         * One list per row; setValueAt replaces null with an empty list, so entries are never
         * null.
         */
        private final List<UnitDouble>[] d_contours;

        /**
         * Rows are the sorted isosurface-capable measurements; every row starts disabled with an
         * empty contour list.
         */
        public IsofTableModel(final Measurements allMsr) {
            // Find all measurements available for isosurfaces
            final Collection msrVec = Measurements.sort(allMsr.getQuantities(Measurement.ISOSURFACE));
            d_availMsr = (Measurement[]) msrVec.toArray(new Measurement[msrVec.size()]);

            // Map measurements to indices
            d_ixMap = new HashMap<Measurement, Integer>();
            int i = 0; 
            
            for (final Measurement msr : d_availMsr) {
                d_ixMap.put(msr, i++);
            } 

            // Create arrays for enabled status and contour values
            d_enableStatus = new boolean[d_availMsr.length];
            Arrays.fill(d_enableStatus, false);

            d_contours = new List[d_availMsr.length];

            for (int j = 0; j < d_availMsr.length; j++) {
                d_contours[j] = new ArrayList<UnitDouble>();
            }
        }

        // Verify all enabled measurements have non-zero number of contours
        public boolean validateData() {
            for (int i = 0; i < getRowCount(); i++) {
                final boolean enabled = (Boolean) getValueAt(i, 0);
                final List<UnitDouble> contourList = (List<UnitDouble>) getValueAt(i, 2);

                if (enabled && contourList.isEmpty()) {
                    showMessageBox(Intl.__("Each enabled quantity must have a list of contour values."));
                    return false;
                }
            }

            return true;
        }

        public void loadValues() {
            for (final Isosurface surface : d_isofList.toCollection()) {
                // Each stored surface's measurement must be one of the table rows, because the
                // looked-up index is unboxed directly.
                final int ix = d_ixMap.get(surface.getMeasurement()).intValue();

                setValueAt(true, ix, 0);
                // The row keeps the list reference returned by getContours, not a copy made here.
                setValueAt(surface.getContours(), ix, 2);
            }
        }

        /**
         * Disabled rows are dropped even if they still hold contour values. Clearing and then
         * adding all surfaces inside one composite task makes the replacement run as a single
         * named task.
         */
        public void saveValues() {
            final List<Isosurface> isosurfaces = new ArrayList<Isosurface>();

            for (int row = 0; row < getRowCount(); row++) {
                final boolean enabled = d_enableStatus[row];

                if (enabled) {
                    final Measurement msr = d_availMsr[row]; 
                    final List<UnitDouble> contours = (List<UnitDouble>) getValueAt(row, 2);

                    isosurfaces.add(new Isosurface(msr, contours));
                }
            }

            // Send result to CFD model
            final CompositeTask task = new CompositeTask(d_pyroMod);
            task.addTask(d_isofList.taskClear());
            task.addTask(d_isofList.taskAddAll(isosurfaces));
            d_pyroMod.getTaskManager().exec(task, Intl.__("Save Isosurfaces"));
        }

        public int getColumnCount() {
            return 4;
        }

        public int getRowCount() {
            return d_availMsr.length;
        }
        
        public String getColumnName(final int col) {
            switch (col) {
            case 0:
                return Intl.__("Output");
            case 1:
                return Intl.__("Quantity");
            case 2:
                return Intl.__("Contour Values");
            case 3:
                return Intl.__("Unit");
            default:
                return null;
            }
        }
        
        public Class getColumnClass(final int col) {
            switch (col) {
            case 0:
                return Boolean.class;
            case 1:
                return String.class;
            case 2:
                return List.class;
            case 3:
                return Unit.class;
            default:
                assert(false);
                return null;
            }
        }

        public Object getValueAt(final int row, final int col) {
            switch (col) {
            case 0:
                // Boolean for measurement selection
                return d_enableStatus[row];
            case 1:
                // Measurement description
                return d_availMsr[row].getDescription();
            case 2:
                // List of contour values 
                return d_contours[row];
            case 3:
                // Unit of measure
                return d_unitSystem.getUnit(d_availMsr[row].getUnitType());
            default:
                assert(false);
                return null;
            }
        }
        
        public boolean isCellEditable(final int row, final int col) {
            return (col == 0 || col == 2);
        }

        /**
         * A null checkbox value leaves the flag unchanged but still fires an update. The contour
         * column only stores the list and fires no event.
         */
        public void setValueAt(final Object value, final int row, final int col) {
            switch (col) {
            case 0:
                if (value != null) {
                    d_enableStatus[row] = ((Boolean) value).booleanValue();
                }

                fireTableCellUpdated(row, col);
                break;
            case 2:
                d_contours[row] = (value == null) ? new ArrayList<UnitDouble>() : (List<UnitDouble>) value;
                break;
            default:
                assert(false);
            }            
        }
    }
}
