package melvotra.gui.table;

import java.util.Collection;

/**
 * Accepts only the listed values, or text equal to one of them as written by toString(). Null
 * clears the cell. Like DefaultTableClipboard, it writes to the model.
 */
public class LimitedTableClipboard<T> implements guiTableClipboard
{
	private final Collection<T> d_values;

	public LimitedTableClipboard(Collection<T> values)
	{
		d_values = values;
	}

	public boolean pasteObject(guiTable table, Object candidate, int r, int c)
	{
		Object value = null;
		if (candidate != null) {
			for (T v : d_values) {
				if (v.equals(candidate) || v.toString().equals(candidate.toString())) {
					value = v;
					break;
				}
			}
			if (value == null)
				return false;
		}
		table.getModel().setValueAt(value, table.convertRowIndexToModel(r), table.convertColumnIndexToModel(c));
		return true;
	}
}
