/*
 * Lets the user edit the list of animated planar slices in a four-column table: plane, plane
 * value, gas-phase quantity, and a yes/no vector flag. The constructor installs dropdown editors
 * and then calls loadData to fill rows from the mediator's slice list, showing locations in the
 * unit system's length unit. validateData rejects blank cells and repeated slices. doModal stores
 * the dialog size and, on an answer of 1, calls saveData, which turns the rows into PlanarSlice
 * objects through getSlices and replaces the whole slice list in one task.
 */
package eltabex.gui.output;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.table.TableModel;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.PlanarSlice;
import eltabex.unitsystem.UnitSystem;

import melvotra.gui.Application;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiPanel;
import melvotra.gui.table.ComboBoxTableCell;
import melvotra.gui.table.LimitedTableClipboard;
import melvotra.gui.table.guiDefaultTableModel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;
import melvotra.units.UnitDouble;
import melvotra.util.AOneTimeTask;

public class SlcfDialog extends guiDialog
{
    private PyroMod  d_pyroMod = null;
    private Unit     d_lengthUnit;

    private guiTableEditor
                d_editor;
    private guiTable
                table;

    private static final String OPT_YES = Intl.__("YES");
    private static final String OPT_NO  = Intl.__("NO");


    /**
     * Constructs a slice dialog.
     */
    public SlcfDialog(JFrame parent)
    {
        super(parent, Intl.__("Animated Planar Slices"), 9);
        // The mediator and length unit are read once here; the column header and loadData both use
        // d_lengthUnit, so displayed values and the header always agree.
        d_pyroMod = ((EltaBex)Application.getApp()).getMediator();
        d_lengthUnit = ((EltaBex)Application.getApp()).getUnitSystem().getLengthUnit();

        // Initialize the dialog pane
        guiPanel dp = getDialogPane();
        dp.setLayout(new GridBagLayout());

        // Initialize table
        String[] columns = new String[] {
            Intl.__("XYZ Plane"),
            Intl.__("Plane Value") + " (" + d_lengthUnit + ")",
            Intl.__("Gas Phase Quantity"),
            Intl.__("Use Vector?")
        };
        d_editor = new guiTableEditor(
            guiTableUtil.fixedColumnTable(
                columns,
                new Class[] {
                    String.class,
                    Double.class,
                    Measurement.class,
                    String.class
                }
            ),
            30
        );
        table = d_editor.getTable();
        table.setSurrendersFocusOnKeystroke(true); //enable editing when you start typing in a cell

        // Dropdown list 1 - XYZ plane list
        String[] planeSelections = new String[] {"X" , "Y", "Z"};
        // One ComboBoxTableCell instance serves as both renderer and editor for the column, and
        // the column clipboard gets the same option list as the dropdown.
        ComboBoxTableCell coordcb = new ComboBoxTableCell<String>(planeSelections);
        table.getColumnModel().getColumn(0).setCellRenderer(coordcb);
        table.getColumnModel().getColumn(0).setCellEditor(coordcb);
        table.setClipboard(0, new LimitedTableClipboard(Arrays.asList(planeSelections)));

        // Dropdown list 2 - Gas phase quantities list
        Collection msrs = Measurements.sort(d_pyroMod.getMeasurements().getQuantities(Measurement.SLICE));
        ComboBoxTableCell msrcb = new ComboBoxTableCell<Measurement>(msrs);
        table.getColumnModel().getColumn(2).setCellRenderer(msrcb);
        table.getColumnModel().getColumn(2).setCellEditor(msrcb);
        table.setClipboard(2, new LimitedTableClipboard(msrs));

        // Dropdown list 3 - use vector yes or no
        String[] use_vector_opt = new String[] {OPT_YES, OPT_NO};
        ComboBoxTableCell vectorcb = new ComboBoxTableCell<String>(use_vector_opt);
        table.getColumnModel().getColumn(3).setCellRenderer(vectorcb);  //renderer shows the drop down list
        table.getColumnModel().getColumn(3).setCellEditor(vectorcb);
        table.setClipboard(3, new LimitedTableClipboard(Arrays.asList(use_vector_opt)));

        // Rows are loaded after all three cell editors are installed, so loaded values appear
        // through the dropdown renderers.
        loadData();

        // Set widths of columns
        table.autoSizeColumns(200);

        // Add panel
        GridBagUtil.add(dp,
                        d_editor,
                        0, 0,
                        2, 1,
                        0, 0, 0, 0,
                        GridBagConstraints.BOTH,
                        1.0, 1.0,
                        GridBagConstraints.WEST);

        int rowHeight = table.getRowHeight();
        // Row height grows one pixel above the table's default.
        table.setRowHeight(rowHeight + 1);

        // resize the dialog
        setResizable(true);
        setMinimumSizeEnabled(true);
        // These size keys match the ones doModal saves to, so the dialog reopens at the size it
        // was closed at.
        loadPreferredSize("Dialog.size.x.slcf","Dialog.size.y.slcf");
    }


    /**
     * Determines whether all requested data are included in the form and valid.
     *
     * @return  true if validation was successful
     */
    public boolean validateData() {
        boolean valid = super.validateData();
        TableModel model =  d_editor.getTable().getModel();
        // Any cell still being edited is committed first, so a value the user is typing is
        // included in the checks below.
        d_editor.getTable().commitEditing();

        // Check for null values in the table
        if (guiTableUtil.containsNull(model)) {
            showMessageBox(Intl.__("Error: Blank cell values are not permitted.")
                            + "\n" +
                            Intl.__("Please enter all data for each Slice record."));
            requestFocusHack();
            valid = false;
        }

        // Check that there are no duplicate points
        else if (!noTwoPointsSame()) {
            showMessageBox(Intl.__("Error: Duplicate values of the same quantity are not permitted."));
            requestFocusHack();
            valid = false;
        }

        return valid;
    }


    /**
     * Loads slice data into table.
     */
    public void loadData() {
        // An empty slice list leaves the table untouched; otherwise rows are written from index 0
        // in collection order.
        Collection slices = d_pyroMod.getSlcfList().toCollection(PlanarSlice.class);

        if (slices.size() > 0) {
            guiDefaultTableModel model = (guiDefaultTableModel)table.getModel();
            int i = 0;
            for (PlanarSlice s : (Collection<PlanarSlice>)slices) {
                String vector = (s.includeFlowVector() ? OPT_YES : OPT_NO);
                String plane = "";
                // Plane index 0, 1, 2 maps to "X", "Y", "Z", the same mapping getSlices reverses;
                // any other index gives an empty string.
                switch(s.getPlane()) {
                    case 0: plane = "X"; break;
                    case 1: plane = "Y"; break;
                    case 2: plane = "Z"; break;
                }
                model.setValueAt(plane, i, 0);
                // The stored location is converted into d_lengthUnit, the unit named in the column
                // header.
                model.setValueAt(s.getLocation().getValue(d_lengthUnit), i, 1);
                model.setValueAt(s.getMeasurement(), i, 2);
                model.setValueAt(vector, i, 3);
                i++;
            }
        }

    }


    /**
     * Commits data to the model.
     */
    public void saveData() {
        // The slices are read from the table now, so the task works on this snapshot and not on
        // whatever the table holds when the task runs.
        final PlanarSlice[] slices = getSlices();

        // The clear and each add run directly inside one task named "Save Slices", between
        // pauseUpdates and resumeUpdates, so the list is replaced as a single step.
        d_pyroMod.getTaskManager().exec(new AOneTimeTask() {
            public void run() {
                d_pyroMod.pauseUpdates();
                d_pyroMod.getSlcfList().taskClear().run();
                for (int i = 0; i < slices.length; ++i)
                    d_pyroMod.getSlcfList().taskAdd(slices[i]).run();
                d_pyroMod.resumeUpdates();
            }
        }, Intl.__("Save Slices"));
    }


    /**
     * Returns the user-entered slices.
     */
    private PlanarSlice[] getSlices() {
        TableModel model = d_editor.getTable().getModel();
        PlanarSlice[] slices = new PlanarSlice[model.getRowCount()];

        UnitSystem us = ((EltaBex)Application.getApp()).getUnitSystem();

        for (int i = 0; i < slices.length; ++i) {
            // The flag is true only when the cell holds exactly OPT_YES; anything else counts as
            // no.
            boolean vector = model.getValueAt(i, 3).equals(OPT_YES);

            // "X" gives 0, "Y" gives 1, "Z" gives 2; e.g. row ("Y", 1.5, q, NO) becomes
            // PlanarSlice(1, 1.5 in the length unit, q, false).
            int dir = 2;
            String str = (String)model.getValueAt(i, 0);
            if (str.equals("X")) dir = 0;
            else if (str.equals("Y")) dir = 1;
            else if (str.equals("Z")) dir = 2;

            double value = guiTableUtil.getDouble(model, i, 1);
            // The number is read as entered, in the same length unit loadData converted into.
            UnitDouble loc = new UnitDouble(value, us.getLengthUnit());

            slices[i] = new PlanarSlice(dir, loc, (Measurement)model.getValueAt(i, 2), vector);
        }
        return slices;
    }


    /**
     * Returns true if no two slices are the same
     */
    private boolean noTwoPointsSame() {
        Set set = new HashSet();
        TableModel model =  d_editor.getTable().getModel();
        for(int row = 0; row < model.getRowCount(); row++) {
            // HashSet.add returns false when an equal key is already present. Keys compare plane,
            // value and quantity but not the vector column, so ("X", 2.0, T, YES) and ("X", 2.0,
            // T, NO) count as duplicates.
            if (!set.add(new SliceHash((String)model.getValueAt(row, 0),
                                       guiTableUtil.getDouble(model, row, 1),
                                       (Measurement)model.getValueAt(row, 2) ) ) ) {
                return false;
            }
        }
        return true;
    }


    /**
     * Displays the dialog.
     */
    public int doModal() {
        // The size is saved whatever the answer; changes are written only when the answer is 1.
        int ans = super.doModal();
        savePreferredSize("Dialog.size.x.slcf","Dialog.size.y.slcf");
        if (ans == 1)
            saveData();
        return ans;
    }


    /**
     * Key used to detect duplicate slices.
     */
    private static class SliceHash {
        private final String d_plane;
        /**
         * Boxed as Double so equals and hashCode use Double semantics: 0.0 and -0.0 differ, and
         * NaN equals NaN.
         */
        private final Double d_loc;
        private final Measurement d_measurement;

        public SliceHash(String pt, double dist, Measurement msr) {
            d_plane = pt;  d_loc = dist;  d_measurement = msr;
        }
        public int hashCode() {
            // The sum of the three field hashes keeps equal keys on equal hashes, as equals
            // compares exactly these fields.
            return d_plane.hashCode() + d_loc.hashCode() + d_measurement.hashCode();
        }
        public boolean equals(Object obj) {
            SliceHash that = (SliceHash)obj;
            return 
                that.d_plane.equals(this.d_plane) &&
                that.d_loc.equals(this.d_loc) &&
                that.d_measurement.equals(this.d_measurement);
        }
    }

}
