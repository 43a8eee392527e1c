package melvotra.gui.table;

import javax.swing.table.TableModel;

/**
 * Helpers for building and reading the tables of the dialogs.
 */
public class guiTableUtil
{
	/**
	 * A table with the given columns, no rows yet, an add row and row numbers. It is not sorted.
	 */
	public static guiTable fixedColumnTable(String[] headers, Class[] classes)
	{
		guiDefaultTableModel model = new guiDefaultTableModel(0, headers.length, true,
		                                                      Integer.MAX_VALUE, false, headers.length);
		model.setColumnIdentifiers(headers);
		for (int c = 0; c < classes.length; c++)
			model.setColumnClass(c, classes[c]);
		return new guiTable(model, guiTable.CAN_SORT_NONE + guiTable.CAN_ADD_ROW
		                    + guiTable.SHOW_ROW_HEADERS);
	}

	/** The number in cell (r, c). */
	public static double getDouble(TableModel model, int r, int c)
	{
		return ((Number)model.getValueAt(r, c)).doubleValue();
	}

	/** @return the first row with an empty cell, or -1 */
	public static int rowWithNullEntry(TableModel model)
	{
		for (int r = 0; r < model.getRowCount(); r++)
			for (int c = 0; c < model.getColumnCount(); c++)
				if (model.getValueAt(r, c) == null)
					return r;
		return -1;
	}

	public static boolean containsNull(TableModel model)
	{
		return rowWithNullEntry(model) >= 0;
	}
}
