/*
 * Abstract base for creators that describe a grid as a table of runs: each row names an axis (X, Y
 * or Z, also NX, NY or NZ in any case), a cell count and a cell size. validateData commits any
 * open edit and checks the rows. calcCellSizes then expands each axis's rows, in table order, into
 * one size per cell, stored in d_XCells, d_YCells and d_ZCells for subclasses. buildEntryList does
 * the reverse, collapsing a per-cell size array into a linked list of runs whose sizes match
 * within TOL. getPanel returns the table editor that the grid panel shows.
 */
package eltabex.gui.grid;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.TableColumnModel;

import eltabex.Intl;

import melvotra.gui.guiPanel;
import melvotra.gui.table.ComboBoxTableCell;
import melvotra.gui.table.LimitedTableClipboard;
import melvotra.gui.table.ResizableTableModel;
import melvotra.gui.table.guiDefaultTableModel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;

public abstract class MeshmakerGridCreator implements GridCreator {

    // tolerance used when comparing floating point values
    protected static double TOL = .0001;

    protected guiTable d_table;
    private guiTableEditor d_editor;
    private guiDefaultTableModel d_mod;

    // contains sizes of cells along each axis
    protected double[] d_XCells;
    protected double[] d_YCells;
    protected double[] d_ZCells;

    public MeshmakerGridCreator() {
        d_mod = new guiDefaultTableModel(0, 3, true, 1000, false, 5);
        // validateData and calcCellSizes cast column values to String, Integer and Double,
        // matching these column classes.
        d_mod.setColumnClass(0, String.class);
        d_mod.setColumnClass(1, Integer.class);
        d_mod.setColumnClass(2, Double.class);

        d_table = new guiTable(d_mod, guiTable.CAN_ADD_ROW + guiTable.SHOW_ROW_HEADERS);
        d_table.setSurrendersFocusOnKeystroke(true);
        TableColumnModel tcm = d_table.getColumnModel();
        tcm.getColumn(0).setHeaderValue(Intl.__("Dir") + " (X, Y, Z)");
        tcm.getColumn(1).setHeaderValue(Intl.__("Num Cells"));
        tcm.getColumn(2).setHeaderValue(Intl.__("Size"));
        String[] opts = {"X", "Y", "Z"};
        ComboBoxTableCell cbtc = new ComboBoxTableCell(opts);
        tcm.getColumn(0).setCellEditor(cbtc);
        tcm.getColumn(0).setCellRenderer(cbtc);
        // The clipboard for the direction column is given the same three options as the combo box.
        d_table.setClipboard(0, new LimitedTableClipboard(Arrays.asList(opts)));

        d_editor = new guiTableEditor(d_table, 30);
        d_editor.setPreferredSize(new Dimension(400, 250));
    }

    public guiPanel getPanel() {
        return d_editor;
    }

    public String getPanelName() {
        return "Meshmaker";
    }

    public boolean validateData() {
        // Commits the cell being edited so its value is part of the check.
        d_table.commitEditing();

        // Blank cells are rejected before any cast below could meet a null.
        if (guiTableUtil.containsNull(d_mod)) {
            showMessageBox(Intl.__("Table contains blank entries."));
            return false;
        }

        int nRows = d_mod.getRowCount();

        // validate table entries
        int nX = 0;
        int nY = 0;
        int nZ = 0;
        // Per row, the count is checked first, then the size, then the direction. An unknown
        // direction is reported with a 1-based row number.
        for (int row = 0; row < nRows; ++row) {
            // test cell counts
            int count = ((Integer)d_mod.getValueAt(row, 1)).intValue();
            double size = guiTableUtil.getDouble(d_mod, row, 2);
            if (count <= 0)  {
                showMessageBox("All cell counts must be greater than 0.");
                return false;
            }
            if (size <= 0.0) {
                showMessageBox(Intl.__("All cell sizes must be greater than 0."));
                return false;
            }

            // validate X, Y, or Z entry
            String val = (String)d_mod.getValueAt(row, 0);
            if (val.equalsIgnoreCase("x") || val.equalsIgnoreCase("nx")) {
                nX += count;
            }
            else if (val.equalsIgnoreCase("y") || val.equalsIgnoreCase("ny")) {
                nY += count;
            }
            else if (val.equalsIgnoreCase("z") || val.equalsIgnoreCase("nz")) {
                nZ += count;
            }
            else {
                showMessageBox("In valid entry in direction column (row: " + (row + 1) + ").");
                return false;
            }
        }

        // test total cell counts
        if (!validateCellCount(nX, "X") ||
            !validateCellCount(nY, "Y") ||
            !validateCellCount(nZ, "Z")) return false;

        return true;
    }

    /**
     * A total of 0 or 1 is rejected.
     */
    private boolean validateCellCount(int n, String ax) {
        if (n <= 1) {
            showMessageBox(
                Intl.__("The total cell count in the ") + ax + Intl.__("direction must be greater than 1."));
            return false;
        }
        return true;
    }

    /**
     * Reads the table without checking it, so validateData should pass first. Rows with an unknown
     * direction are skipped, and within each axis the rows keep their table order.
     */
    public void calcCellSizes() {
        int nRows = d_mod.getRowCount();

        Vector Xn = new Vector();
        Vector Xv = new Vector();
        Vector Yn = new Vector();
        Vector Yv = new Vector();
        Vector Zn = new Vector();
        Vector Zv = new Vector();

        String dir;
        for (int row = 0; row < nRows; ++row) {
            dir = ((String)d_mod.getValueAt(row, 0));

            if (dir.compareToIgnoreCase("X") == 0 || dir.compareToIgnoreCase("NX") == 0) {
                Xn.add((Integer)d_mod.getValueAt(row, 1));
                Xv.add((Double)d_mod.getValueAt(row, 2));
            }
            else if (dir.compareToIgnoreCase("Y") == 0 || dir.compareToIgnoreCase("NY") == 0) {
                Yn.add((Integer)d_mod.getValueAt(row, 1));
                Yv.add((Double)d_mod.getValueAt(row, 2));
            }
            else if (dir.compareToIgnoreCase("Z") == 0 || dir.compareToIgnoreCase("NZ") == 0) {
                Zn.add((Integer)d_mod.getValueAt(row, 1));
                Zv.add((Double)d_mod.getValueAt(row, 2));
            }
        }

        d_XCells = calcSizes(Xn, Xv);
        d_YCells = calcSizes(Yn, Yv);
        d_ZCells = calcSizes(Zn, Zv);
    }

    /** Used by calcCellSizes() */
    private double[] calcSizes(Vector vn, Vector vv) {
        int nCells = 0;
        for (int i = 0; i < vn.size(); ++i) {
            nCells += ((Integer)vn.elementAt(i)).intValue();
        }

        double[] sizes = new double[nCells];

        int k = 0;
        for (int i = 0; i < vn.size(); ++i) {
            for (int j = 0; j < ((Integer)vn.elementAt(i)).intValue(); ++j) {
                sizes[k] = ((Double)vv.elementAt(i)).doubleValue();
                ++k;
            }
        }

        return sizes;
    }

    //
    // utils ////////////////////////////////////////////////////////////////////
    //

    protected void showMessageBox(String message) {
        // Shows a warning dialog parented to the table, titled "Invalid Entry".
        JOptionPane.showMessageDialog(d_table,
            message,
            Intl.__("Invalid Entry"),
            JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Lets subclasses report a mismatch between mesh and model length along one axis, with both
     * lengths and the tolerance on separate lines.
     */
    protected void showDimensionError(String axis, double meshDim, double modelDim, double tol) {
        String msg = "" + Intl.__("Mesh dimensions do not match model dimensions along the") + " " + axis + " " + Intl.__("axis. ") + "\n";
        msg += Intl.__("Mesh axis length") + ": " + meshDim + "\n";
        msg += Intl.__("Model axis length") + ": " + modelDim + "\n";
        msg += Intl.__("Tolerance") + ": " + tol;
        showMessageBox(msg);
    }

    /**
     * One node in a singly linked list of runs: numCells consecutive cells of the same size.
     */
    public static class MeshmakerEntry {
        public MeshmakerEntry next = null;
        public int numCells;
        public double value;
    }

    /**
     * Start with ii = 0. That call ignores e and head and makes ss[0] the head. Each later value
     * extends the current run when it is within TOL of that run's first value, otherwise it starts
     * a new run linked after it. [0.5, 0.5, 1.0] becomes (2, 0.5) then (1, 1.0). An empty array
     * returns the head passed in. Values are compared against the run's first value: with 0.5,
     * 0.50008, 0.50016 the third starts a new run. Recursion goes one level deeper per element.
     */
    public static MeshmakerEntry buildEntryList(double[] ss, int ii, MeshmakerEntry e, MeshmakerEntry head) {
        if (ii >= ss.length) return head;
        if (ii == 0) {
            e = new MeshmakerEntry();
            e.value = ss[ii];
            e.numCells = 1;
            return buildEntryList(ss, ii + 1, e, e);
        }
        else if (Math.abs(e.value - ss[ii]) < TOL) {
            // same value as last one
            ++e.numCells;
            return buildEntryList(ss, ii + 1, e, head);
        }
        else {
            // new value. must create a new entry
            MeshmakerEntry temp = new MeshmakerEntry();
            e.next = temp;
            temp.numCells = 1;
            temp.value = ss[ii];
            return buildEntryList(ss, ii + 1, temp, head);
        }
    }

    /**
     * Rows are removed from last to first so removing one never shifts the rows still to be
     * removed.
     */
    public void clearTable() {
        ResizableTableModel rtm = (ResizableTableModel)d_table.getModel();
        for (int row = rtm.getRowCount() - 1; row >= 0; --row) {
            rtm.removeRow(row);
        }
    }
}
