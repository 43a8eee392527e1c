/*
 * Checks guiTable's editing through its clipboard and row commands on small tables of a number
 * column and a text column: where pasted rows and lines land, how inserts and removals shift rows,
 * when a paste is refused, and that a sorted table stays sorted.
 */
package melvotra.gui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.table.TableModel;

import org.junit.Test;

import melvotra.io.ObjectSelection;

public class guiTableTest
{
    /**
     * Columns t and f hold Double and String; each row is inserted at its own index, so the model
     * keeps the given order.
     */
    private static guiTable table(Object[][] rows)
    {
        guiTable t = guiTableUtil.fixedColumnTable(new String[] { "t", "f" },
                                                   new Class[] { Double.class, String.class });
        for (int r = 0; r < rows.length; r++)
            ((ResizableTableModel)t.getModel()).insertRow(r, rows[r]);
        return t;
    }

    @Test
    public void copyAndPasteRows()
    {
        guiTable t = table(new Object[][] { { 1.0, "a" }, { 2.0, "b" } });
        t.setRowSelectionInterval(0, 1);
        t.setColumnSelectionInterval(0, 1);
        t.copy();

        // Paste onto the add row: the rows are appended.
        t.setRowSelectionInterval(2, 2);
        t.setColumnSelectionInterval(0, 0);
        t.paste();
        TableModel m = t.getModel();
        // The two copied rows are appended after the two existing ones, so the copy of row 0 is
        // now row 2.
        assertEquals(4, m.getRowCount());
        assertEquals(1.0, m.getValueAt(2, 0));
        assertEquals("b", m.getValueAt(3, 1));
    }

    @Test
    public void insertAndRemoveRows()
    {
        guiTable t = table(new Object[][] { { 1.0, "a" }, { 2.0, "b" }, { 3.0, "c" } });
        t.setRowSelectionInterval(1, 1);
        t.getInsertRowCommand().execute();
        TableModel m = t.getModel();
        assertEquals(4, m.getRowCount());
        // The empty row goes in at the selected index 1 and pushes b down.
        assertNull(m.getValueAt(1, 0));
        assertEquals("b", m.getValueAt(2, 1));

        t.setRowSelectionInterval(0, 1);
        t.getRemoveRowCommand().execute();
        // Removing rows 0 and 1, the a row and the empty row, leaves b and c.
        assertEquals(2, m.getRowCount());
        assertEquals("b", m.getValueAt(0, 1));
        assertEquals("c", m.getValueAt(1, 1));
    }

    @Test
    public void pasteRefusesValueOutsideColumnOptions()
    {
        guiTable t = table(new Object[][] { { 1.0, "a" } });
        t.setColumnOptions(1, "a", "b");
        // Column 1 now accepts only a and b: z is refused with false, and b is written to row 0.
        assertEquals(false, t.getClipboard(1).pasteObject(t, "z", 0, 1));
        assertEquals(true, t.getClipboard(1).pasteObject(t, "b", 0, 1));
        assertEquals("b", t.getModel().getValueAt(0, 1));
    }

    private static void putOnClipboard(Transferable contents)
    {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
    }

    @Test
    public void pasteTextWithBlankLineKeepsRows()
    {
        guiTable t = table(new Object[][] { { 1.0, "a" }, { 2.0, "b" }, { 3.0, "c" } });
        putOnClipboard(new StringSelection("x\n\nz\n"));
        t.setRowSelectionInterval(0, 0);
        t.setColumnSelectionInterval(1, 1);
        t.paste();
        TableModel m = t.getModel();
        // The lines x, blank and z paste down column 1 from row 0; the blank line leaves b in
        // place and the trailing newline adds no row.
        assertEquals(3, m.getRowCount());
        assertEquals("x", m.getValueAt(0, 1));
        assertEquals("b", m.getValueAt(1, 1));
        assertEquals("z", m.getValueAt(2, 1));
    }

    @Test
    public void pasteKeepsSortedTableSorted()
    {
        guiDefaultTableModel m = new guiDefaultTableModel(0, 1);
        m.setColumnClass(0, Double.class);
        m.addRow(new Object[] { 1.0 });
        m.addRow(new Object[] { 2.0 });
        m.addRow(new Object[] { 3.0 });
        guiTable t = new guiTable(m, guiTable.CAN_SORT_ASCENDING);
        t.setSortColumn(0);

        // A paste of an empty selection leaves later changes sorted.
        putOnClipboard(new ObjectSelection(new guiTable.TableObjectSelection(), "",
                                           new DataFlavor(guiTable.TableObjectSelection.class, null)));
        t.paste();
        // Model row 0 becomes 5.0 and the view re-sorts it to the end, so 2.0 is now first.
        m.setValueAt(5.0, 0, 0);
        assertEquals(2.0, t.getValueAt(0, 0));
        assertEquals(5.0, t.getValueAt(2, 0));

        // Pasted values are sorted in.
        putOnClipboard(new StringSelection("0.5"));
        t.setRowSelectionInterval(2, 2);
        t.setColumnSelectionInterval(0, 0);
        t.paste();
        // Pasting 0.5 over view row 2, which held 5.0, leaves 0.5, 2.0 and 3.0, and the view
        // re-sorts them.
        assertEquals(0.5, t.getValueAt(0, 0));
        assertEquals(3.0, t.getValueAt(2, 0));
    }
}
