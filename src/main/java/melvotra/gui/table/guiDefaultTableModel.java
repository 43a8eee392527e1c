/*
 * Table model that grows when a value is written beyond its current rows or columns, within
 * per-model limits, and keeps an optional class per column. Column classes sit in a vector sized
 * to the column count; an empty slot falls back to the inherited class. pauseUpdates and
 * resumeUpdates go in pairs: the first swaps in an empty listener list so changes fire no events,
 * the second restores the listeners and sends one full data-changed event.
 */
package melvotra.gui.table;

import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableModel;

public class guiDefaultTableModel extends DefaultTableModel implements ResizableTableModel
{
	private int d_maxRows;
	private int d_maxColumns;
	private boolean d_canAddRows;
	private boolean d_canAddColumns;
	private Vector d_columnClasses;
	private EventListenerList backupList;

	public guiDefaultTableModel()
	{
		this(0, 0);
	}
	public guiDefaultTableModel(int r, int c)
	{
		// Both dimensions may grow without a practical limit.
		this(r, c, true, Integer.MAX_VALUE, true, Integer.MAX_VALUE);
	}
	public guiDefaultTableModel(int rows, int columns,
						  boolean canAddRows, int maxRows,
						  boolean canAddColumns, int maxColumns)
	{
		super(rows, columns);
		d_canAddRows = canAddRows;	
		d_maxRows    = maxRows;
		d_canAddColumns = canAddColumns;
		d_maxColumns    = maxColumns;
		d_columnClasses = new Vector(columns);
		// setSize pads the vector with nulls, so each column starts with no explicit class.
		d_columnClasses.setSize(columns);
	}
	
	@Override
	public int getMaxRows()
	{
		return d_maxRows;
	}
	
	@Override
	public Class getColumnClass(int col)
	{
		Class c;
		if(col >= getColumnCount())
		{
			// this is here, for example, when the datamodel is changed and columnheader
			// is queried before the center information is updated to reflect the changes
			return getColumnClass(getColumnCount()-1);
		}
		if(col >= d_columnClasses.size())
		{
			// Columns added without setColumnCount have no slot yet.
			d_columnClasses.setSize(getColumnCount());
		}
		c = (Class)d_columnClasses.get(col);
		if(c == null)
		{
			return super.getColumnClass(col);
		}
		else return c;
	}
	
	public void setColumnClass(int col, Class type)
	{
		d_columnClasses.set(col, type);
	}
	
	// Use this function with caution.  It wipes out everything that is was there.
	public void setColumnClass(Class type)
	{
		int cols = getColumnCount();
		for (int i = 0; i < cols; i++)
		{
			setColumnClass(i, type);
		}
	}
	
	@Override
	public void setColumnCount(int columnCount)
	{
		d_columnClasses.setSize(columnCount);
		super.setColumnCount(columnCount);
	}
	
	@Override
	public void setValueAt(Object aValue, int row, int column)
	{
		boolean doUpdate = true;
		if(row >= getRowCount())
		{
			// e.g. with maxRows 10, writing row 9 into a 5-row model grows it to 10 rows; writing
			// row 10 is dropped.
			if(d_canAddRows && (row < d_maxRows))
			{
				setRowCount(row+1);
			}
			else
			{
				doUpdate = false;
			}
		}
		if(column >= getColumnCount())
		{
			if(d_canAddColumns && (column < d_maxColumns))
			{
				setColumnCount(column+1);
			}
			else
			{
				doUpdate = false;
			}
		}
		// If either dimension may not grow, nothing is written, even when the other one was
		// already enlarged.
		if(doUpdate)
		{
			super.setValueAt(aValue, row, column);
		}
	}
	
	@Override
	public void insertRow(int row, Object[] rowData)
	{
		// Insertion is refused silently once row growth is disabled or the row count reaches the
		// limit.
		if (d_canAddRows && getRowCount() < d_maxRows)
		{
			super.insertRow(row, rowData);
		}	
	}
	
	public void pauseUpdates()
	{
		backupList = listenerList;
		listenerList = new EventListenerList();
	}
	public void resumeUpdates()
	{
		listenerList = backupList;
		fireTableDataChanged();
	}
}
