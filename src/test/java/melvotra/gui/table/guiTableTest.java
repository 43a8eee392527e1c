package melvotra.gui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.table.TableModel;

import org.junit.Test;

public class guiTableTest
{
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
        assertNull(m.getValueAt(1, 0));
        assertEquals("b", m.getValueAt(2, 1));

        t.setRowSelectionInterval(0, 1);
        t.getRemoveRowCommand().execute();
        assertEquals(2, m.getRowCount());
        assertEquals("b", m.getValueAt(0, 1));
        assertEquals("c", m.getValueAt(1, 1));
    }

    @Test
    public void pasteRefusesValueOutsideColumnOptions()
    {
        guiTable t = table(new Object[][] { { 1.0, "a" } });
        t.setColumnOptions(1, "a", "b");
        assertEquals(false, t.getClipboard(1).pasteObject(t, "z", 0, 1));
        assertEquals(true, t.getClipboard(1).pasteObject(t, "b", 0, 1));
        assertEquals("b", t.getModel().getValueAt(0, 1));
    }
}
