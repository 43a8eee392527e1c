/*
 * Single-column table shown beside a guiTable as its row header, listing 1-based row numbers and
 * "*" for the main table's add row. Its model reads the row count from the main table, and its
 * column model returns one shared column for every index. Two selection listeners keep the tables
 * in step: selecting header rows selects those whole rows in the main table, and a selection
 * change in the main table clears the header's selection. Each listener detaches the other side's
 * listener while it changes that side, so the two never trigger each other.
 */
package melvotra.gui.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import melvotra.gui.ContextMenuListener;

public class guiRowHeader extends JTable
{
	private guiTable d_mainTable;
	
	private TableColumn d_column;
	private TableColumnModel d_columnModel;
	
	private Dimension d_size;
	private final RowHeaderSelectionListener d_rowHeaderSelList;
	private final MainTableSelectionListener d_mainTableSelList;

	public guiRowHeader(guiTable mainTable)
	{
		super();
		// The model is set before d_mainTable is assigned, which is why guiRowHeaderModel checks
		// for a null main table in getRowCount.
		setModel(new guiRowHeaderModel());
		d_mainTable = mainTable;
		d_size = new Dimension(getColumn().getPreferredWidth(), getRowHeight());
		// After this the header ignores events from its own model; its row count is read from the
		// main table each time it is asked.
		this.getModel().removeTableModelListener(this);

		setDefaultRenderer(Object.class, this.getTableHeader().getDefaultRenderer());
		// This replaces the renderer set just above; it fetches the header's default renderer on
		// each call and adds a 3-pixel left inset.
		this.setDefaultRenderer(Object.class, new TableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable table, Object value,
																										 boolean isSelected, boolean hasFocus, int row, int column)
			{
				JComponent c = (JComponent)(guiRowHeader.this.getTableHeader().getDefaultRenderer().
																		getTableCellRendererComponent(table, value,
																																	isSelected, hasFocus, row, column));
				c.setBorder(new EmptyBorder(0, 3, 0, 0));
				return c;
			}
		});
		this.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				// Focusing the header commits any edit still in progress in the main table.
				TableCellEditor te = d_mainTable.getCellEditor();
				if (te != null)
				{
					te.stopCellEditing();
				}
			}
		});

		this.addMouseListener(new ContextMenuListener(d_mainTable));

		d_rowHeaderSelList = new RowHeaderSelectionListener();
		d_mainTableSelList = new MainTableSelectionListener();
		getSelectionModel().addListSelectionListener(d_rowHeaderSelList);
		getColumnModel().getSelectionModel().addListSelectionListener(d_rowHeaderSelList);
		d_mainTable.getSelectionModel().addListSelectionListener(d_mainTableSelList);
		d_mainTable.getColumnModel().getSelectionModel().addListSelectionListener(d_mainTableSelList);
	}
	
	public void tableChanged(TableModelEvent e)
	{
		super.tableChanged(e);
	}
	
	public boolean isFocusTraversable()
	{
		return false;
	}
	
	/**
	 * Created on first use and then shared by every index of the column model.
	 */
	private TableColumn getColumn()
	{
		if (d_column == null)
		{
			d_column = new guiRowHeaderColumn();
		}
		return d_column;
	}
	
	public TableColumnModel getColumnModel()
	{
		if (d_columnModel == null)
		{
			// every column index maps to the single row header column
			d_columnModel = new DefaultTableColumnModel()
			{
				public TableColumn getColumn(int columnIndex)
				{
					return guiRowHeader.this.getColumn();
				}
			};
		}
		return d_columnModel;
	}
	
	public Dimension getPreferredScrollableViewportSize()
	{
		// The preferred viewport width follows the column's computed width, so the header widens
		// as row numbers gain digits.
		d_size.setSize(getColumn().getWidth(), getRowHeight());
		return d_size;
	}
	
	
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
	{
		// The Delete key is handled on press only, so one keystroke deletes once.
		if (e.getKeyCode() == KeyEvent.VK_DELETE && pressed && !ks.isOnKeyRelease())
		{
			System.out.println("Delete.");
			// Delete acts on the main table and hands focus back to it; consuming the event stops
			// other bindings from also handling it.
			d_mainTable.removeSelectedRows();
			d_mainTable.requestFocus();
			e.consume();
			return true;
		}
		return super.processKeyBinding(ks, e, condition, pressed);
	}
	
	class guiRowHeaderColumn extends TableColumn
	{
		private TableCellRenderer d_cellRenderer;
		private Component d_componentRenderer = new JButton();
		
		public guiRowHeaderColumn()
		{
			super();
			d_cellRenderer = new TableCellRenderer()
			{
				public Component getTableCellRendererComponent(JTable table, Object value,
																											 boolean isSelected, boolean hasFocus, int row, int column)
				{
					((JButton)d_componentRenderer).add(new JLabel(Integer.toString(row)));
					return d_componentRenderer;
				}
			};
		}
		
		// width fits the largest row number, not counting the add row
		public int getWidth()
		{
			Graphics g = guiRowHeader.this.getGraphics();
			if (g != null)
			{
				try
				{
				int rows = guiRowHeader.this.getRowCount();
				// With an add row the last header row shows "*", so the widest label is rows-1;
				// e.g. 100 header rows including the add row measure "99", plus 8 pixels of
				// padding.
				if (d_mainTable.canAddRow() && rows > 0)
				{
					--rows;
				}
				return g.getFontMetrics().stringWidth(Integer.toString(rows)) + 8;
				}
				finally
				{
					// getGraphics hands out a new context on each call, so it is disposed here.
					g.dispose();
				}
			}
			// Before the header is displayable there is no Graphics, so a fixed width of 10 pixels
			// is used.
			return 10;
		}
		
	}
	
	class guiRowHeaderModel extends AbstractTableModel
	{
		
		public int getRowCount()
		{
			return d_mainTable == null ? 0 : d_mainTable.getRowCount();
		}
		
		public int getColumnCount()
		{
			return 1;
		}
		
		public Object getValueAt(int row, int column)
		{
			// The main table decides which row is the add row; any other row index n shows as n+1,
			// e.g. row 0 as 1.
			if (d_mainTable.isAddRow(row))
			{
				return new String("*");
			}
			else
			{
				return new Integer(row + 1);
			}
		}
	}
	
	private class MainTableSelectionListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			getSelectionModel().removeListSelectionListener(d_rowHeaderSelList);
			getColumnModel().getSelectionModel().removeListSelectionListener(d_rowHeaderSelList);
			// Only the header's own selection is cleared; the main table's selection stays as the
			// user made it.
			clearSelection();
			getSelectionModel().addListSelectionListener(d_rowHeaderSelList);
			getColumnModel().getSelectionModel().addListSelectionListener(d_rowHeaderSelList);
		}
	}
	private class RowHeaderSelectionListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			d_mainTable.getSelectionModel().removeListSelectionListener(d_mainTableSelList);
			d_mainTable.getColumnModel().getSelectionModel().removeListSelectionListener(d_mainTableSelList);
			d_mainTable.clearSelection();
			
			int[] selectedRows = getSelectedRows();
			for (int row : selectedRows)
			{
				// Header rows map one-to-one onto main table view rows.
				d_mainTable.addRowSelectionInterval(row, row);
			}
			// Selecting every column makes each chosen header row highlight a whole row of the
			// main table.
			d_mainTable.setColumnSelectionInterval(0, d_mainTable.getColumnCount() - 1);
			d_mainTable.getSelectionModel().addListSelectionListener(d_mainTableSelList);
			d_mainTable.getColumnModel().getSelectionModel().addListSelectionListener(d_mainTableSelList);
		}
	}

}
