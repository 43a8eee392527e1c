package melvotra.gui.table;

import javax.swing.table.TableModel;

/**
 * A table model whose rows can be inserted and removed, up to a maximum count.
 */
public interface ResizableTableModel extends TableModel
{
	public int getMaxRows();

	public void insertRow(int row, Object[] rowData);

	public void removeRow(int row);
}
