/*
 * Edits a list of solid profiles as a table of ID, X, Y and Z in a given length unit, an
 * orientation and a profile quantity. init copies each profile record into a row, and taskSaveTo
 * turns the rows back into a composite task that clears the list and re-adds every row.
 * validateData checks for blank cells and duplicate IDs before saving. Orientation is held as a
 * signed axis code, 1 to 3 for X, Y and Z with the sign giving direction, and shown as strings
 * such as "Y-"; str2ior and ior2str convert between the two.
 */
package eltabex.gui.output;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

import static eltabex.Intl.__;
import eltabex.PyroMod;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.ProfList;
import eltabex.domain.output.ProfRec;

import melvotra.gui.guiDialog;
import melvotra.gui.table.ComboBoxTableCell;
import melvotra.gui.table.LimitedTableClipboard;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;
import melvotra.units.UnitPoint3D;
import melvotra.util.CompositeTask;
import melvotra.util.Task;

public class ProfListDlg extends guiDialog {
    private guiTableEditor d_tableEd;
    /**
     * Length unit used both to display coordinates and to build the points saved back, so a round
     * trip keeps the values in one unit.
     */
    private Unit d_uLen;

    public ProfListDlg(JFrame parent, Unit uLen, Measurements msrGroup) {
        super(parent, "Edit Solid Profiles", 9);

        d_uLen = uLen;

        String suffix = " (" + uLen.toString() + ")";
        String header[] = { __("ID"),
                            __("X") + suffix,
                            __("Y") + suffix,
                            __("Z") + suffix,
                            __("ORIENT"),
                            __("QUANTITY") };
        Class type[] = { String.class,
                         Double.class,
                         Double.class,
                         Double.class,
                         String.class,
                         Measurement.class };
        d_tableEd = new guiTableEditor(guiTableUtil.fixedColumnTable(header, type), 30);

        guiTable table = d_tableEd.getTable();
        table.setSurrendersFocusOnKeystroke(true);

        // The six valid orientations in the order the combo box offers them; the same strings
        // limit what can be pasted into that column.
        String iorStrings[] = { ior2str(1), ior2str(-1),
                                ior2str(2), ior2str(-2),
                                ior2str(3), ior2str(-3) };
        ComboBoxTableCell comboCell = new ComboBoxTableCell(iorStrings);
        table.getColumnModel().getColumn(4).setCellRenderer(comboCell);
        table.getColumnModel().getColumn(4).setCellEditor(comboCell);
        table.setClipboard(4, new LimitedTableClipboard(Arrays.asList(iorStrings)));

        // Only quantities of the PROFILE type, sorted, are offered in the quantity column and
        // accepted on paste.
        Collection msrList = Measurements.sort(msrGroup.getQuantities(Measurement.PROFILE));
        comboCell = new ComboBoxTableCell(msrList);
        table.getColumnModel().getColumn(5).setCellRenderer(comboCell);
        table.getColumnModel().getColumn(5).setCellEditor(comboCell);
        table.setClipboard(5, new LimitedTableClipboard(msrList));

        // One Dimension with width 50 is set on both the Double and String default renderers
        // before the columns are auto-sized.
        Dimension prefSize =
                ((DefaultTableCellRenderer)table.getDefaultRenderer(Double.class)).getPreferredSize();
        prefSize.width = 50;
        ((DefaultTableCellRenderer)table.getDefaultRenderer(Double.class)).setPreferredSize(prefSize);
        ((DefaultTableCellRenderer)table.getDefaultRenderer(String.class)).setPreferredSize(prefSize);

        table.autoSizeColumns(50);

        Container contentPane = getDialogPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(d_tableEd, BorderLayout.CENTER);
    }

    /**
     * Rows are filled from index 0 in the list's iteration order, one record per row.
     */
    public void init(ProfList profList) {
        guiTable table = d_tableEd.getTable();
        Iterator it = profList.iterator();
        int row = 0;
        while (it.hasNext()) {
            setRow(row, (ProfRec)it.next());
            row++;
        }
    }

    private void setRow(int row, ProfRec pr) {
        TableModel model = d_tableEd.getTable().getModel();
        Measurement msr = pr.getQuantity();
        // Coordinates are converted into the dialog's length unit before display.
        Point3d p = pr.getPoint().getPoint3dValue(d_uLen);
        model.setValueAt(pr.getName(), row, 0);
        model.setValueAt(new Double(p.x), row, 1);
        model.setValueAt(new Double(p.y), row, 2);
        model.setValueAt(new Double(p.z), row, 3);
        // An orientation code outside ±1 to ±3 is shown as "?", which is not one of the combo box
        // choices.
        model.setValueAt(ior2str(pr.getIOR()), row, 4);
        model.setValueAt(msr, row, 5);
    }

    /**
     * Expects validateData to have passed, since each cell is cast and unboxed directly. The clear
     * task goes ahead of one add task per row, so the saved list is rebuilt from the table rather
     * than merged with it.
     */
    public Task taskSaveTo(PyroMod model, ProfList profList) {
        CompositeTask task = new CompositeTask(model);
        task.addTask(profList.taskClear());

        guiTable table = d_tableEd.getTable();
        // omit last row
        for (int i = 0, nRow = table.getRowCount() - 1; i < nRow; i++) {
            String name = (String)table.getValueAt(i, 0);
            double x = ((Double)table.getValueAt(i, 1)).doubleValue();
            double y = ((Double)table.getValueAt(i, 2)).doubleValue();
            double z = ((Double)table.getValueAt(i, 3)).doubleValue();
            int ior = str2ior((String)table.getValueAt(i, 4));
            Measurement msr = (Measurement)table.getValueAt(i, 5);
            UnitPoint3D p = new UnitPoint3D(x, y, z, d_uLen);
            task.addTask(profList.taskAdd(new ProfRec(name, ior, msr, p)));
        }

        return task;
    }

    public boolean validateData() {
        if (!super.validateData()) return false;

        guiTable table = d_tableEd.getTable();
        TableModel model = table.getModel();

        // Committing the active cell edit first makes the value being typed part of the blank-cell
        // check.
        table.commitEditing();
        // Returns -1 when every cell is filled; otherwise the reported row number goes into the
        // message.
        int errorRow = guiTableUtil.rowWithNullEntry(model);
        if (errorRow != -1) {
            showMessageBox(__("Error: Blank cell value(s) on row: ") +
                           errorRow + "\n" + __("Please enter all data for each profile."));
            requestFocusHack();
            return false;
        }

        // ensure IDs are unique
        List ids = new ArrayList();
        // omit last row
        for (int i = 0, nRow = table.getRowCount() - 1; i < nRow; i++) {
            String id = (String)table.getValueAt(i, 0);
            // IDs are compared upper-cased, so "p1" and "P1" count as duplicates; the message
            // shows the ID as typed.
            String idUpper = id.toUpperCase();
            if (ids.contains(idUpper)) {
                showMessageBox(__("Error: Duplicate ID ") + "\"" + id + "\"" + "\n" +
                               __("Please enter a unique ID for each profile."));
                requestFocusHack();
                return false;
            }
            ids.add(idUpper);
        }

        return true;
    }

    /**
     * Inverse of ior2str: "Y-" gives -2, and any string outside the six choices gives 0.
     */
    private int str2ior(String str) {
        if (str.equals("X+")) return 1;
        if (str.equals("X-")) return -1;
        if (str.equals("Y+")) return 2;
        if (str.equals("Y-")) return -2;
        if (str.equals("Z+")) return 3;
        if (str.equals("Z-")) return -3;
        return 0;
    }

    /**
     * Example: 3 gives "Z+" and -1 gives "X-"; 0 or any other code gives "?".
     */
    private String ior2str(int ior) {
        switch (ior) {
            case -3: return "Z-";
            case -2: return "Y-";
            case -1: return "X-";
            case 1: return "X+";
            case 2: return "Y+";
            case 3: return "Z+";
        }
        return "?";
    }
}
