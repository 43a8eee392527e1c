package melvotra.gui.table;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.TableModel;

/**
 * Keeps the order in which a guiTable shows its model's rows: sorted on one model column,
 * ascending or descending, or in model order. Rows outside the sorted range (such as the add row)
 * map to themselves.
 */
public class SortMod
{
	private int d_sortColumn = 0;
	private int d_sortOrder = guiTable.NONE;
	/** Model row of each view row. */
	private int[] d_toModel = new int[0];
	/** View row of each model row. */
	private int[] d_toView = new int[0];

	public int getSortColumn()
	{
		return d_sortColumn;
	}

	public int getSortOrder()
	{
		return d_sortOrder;
	}

	public int getModelIndex(int viewIndex)
	{
		if (viewIndex < 0 || viewIndex >= d_toModel.length)
			return viewIndex;
		return d_toModel[viewIndex];
	}

	public int getSortIndex(int modelIndex)
	{
		if (modelIndex < 0 || modelIndex >= d_toView.length)
			return modelIndex;
		return d_toView[modelIndex];
	}

	/**
	 * Sorts the model's rows on column modelCol. Values that are not Comparable compare by their
	 * text; empty cells go last in either order.
	 */
	public void sort(final TableModel model, final int modelCol, int order)
	{
		d_sortColumn = modelCol;
		d_sortOrder = order;
		int n = model.getRowCount();
		Integer[] rows = new Integer[n];
		for (int i = 0; i < n; i++)
			rows[i] = i;
		if (order != guiTable.NONE && modelCol >= 0 && modelCol < model.getColumnCount()) {
			final int sign = (order == guiTable.DESCENDING) ? -1 : 1;
			Arrays.sort(rows, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					return compareValues(model.getValueAt(a, modelCol),
					                     model.getValueAt(b, modelCol), sign);
				}
			});
		}
		d_toModel = new int[n];
		d_toView = new int[n];
		for (int i = 0; i < n; i++) {
			d_toModel[i] = rows[i];
			d_toView[rows[i]] = i;
		}
	}

	private static int compareValues(Object a, Object b, int sign)
	{
		if (a == null || b == null)
			return (a == null ? 1 : 0) - (b == null ? 1 : 0);
		if (a instanceof Comparable && a.getClass().isInstance(b))
			return sign * ((Comparable)a).compareTo(b);
		return sign * a.toString().compareTo(b.toString());
	}
}
