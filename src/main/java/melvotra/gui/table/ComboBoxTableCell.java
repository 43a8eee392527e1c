/*
 * Acts as both the editor and the renderer for a table column whose cells take one of a fixed set
 * of values. Editing uses the DefaultCellEditor's own combo box, while rendering uses a second box
 * built from the same values, so painting other cells never disturbs the box being edited.
 */
package melvotra.gui.table;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Edits and shows a cell as a choice among fixed values.
 */
public class ComboBoxTableCell<T> extends DefaultCellEditor implements TableCellRenderer
{
	private final JComboBox<T> d_renderBox;
	/**
	 * Stays -1 until the first edit starts, then is updated each time the table asks for an
	 * editor.
	 */
	private int d_editedRow = -1;

	public ComboBoxTableCell(T[] values)
	{
		this(Arrays.asList(values));
	}

	public ComboBoxTableCell(Collection<T> values)
	{
		super(new JComboBox<T>(new Vector<T>(values)));
		d_renderBox = new JComboBox<T>(new Vector<T>(values));
	}

	/** @return the view row of the last cell edited */
	public int getEditedRow()
	{
		return d_editedRow;
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
	                                             boolean isSelected, int row, int column)
	{
		d_editedRow = row;
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
	                                               boolean hasFocus, int row, int column)
	{
		// One box paints every cell, so its selection and enabled state are reset on each call.
		d_renderBox.setSelectedItem(value);
		d_renderBox.setEnabled(table.isEnabled());
		return d_renderBox;
	}
}
