package melvotra.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import melvotra.Intl;
import melvotra.gui.AbstractCommand;
import melvotra.gui.Command;
import melvotra.gui.CommandAction;
import melvotra.gui.ContextMenu;
import melvotra.gui.ContextMenuListener;
import melvotra.gui.ContextMenuModel;
import melvotra.gui.Modifiable;
import melvotra.io.ObjectSelection;
import melvotra.util.Global;

/**
 * The guiTable class is an extension of JTable which adds sorting, an add row,
 * row headers and cut/copy/paste support.
 */
public class guiTable extends JTable implements ContextMenuModel, Modifiable {

	/** Automatic up arrow Icon Header. */
	public static final IconHeader2 HEADER_UP =
	new IconHeader2("graphics/SpinUp.gif");

	/** Automatic down arrow Icon Header. */
	public static final IconHeader2 HEADER_DOWN =
	new IconHeader2("graphics/SpinDown.gif");

	// action keys
	public static final String COMMIT_ADD_ROW_ACTION = "CommitAddRow";
	public static final String CUT_ACTION = "Cut";
	public static final String COPY_ACTION = "Copy";
	public static final String PASTE_ACTION = "Paste";
	public static final String DELETE_ACTION = "Delete";

	// accelerators
	public static final KeyStroke PASTE_ACCEL =
	KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK);
	public static final KeyStroke COPY_ACCEL =
	KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK);
	public static final KeyStroke CUT_ACCEL =
	KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK);
	public static final KeyStroke DELETE_ACCEL =
	KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

	/** Row move directions, used by moveRows(). */
	private static final int ROW_UP = -1;
	private static final int ROW_DOWN = 1;

	/** Sort option flags, used in the constructor options. */
	public static final int CAN_SORT_NONE = 1;
	public static final int CAN_SORT_ASCENDING = 2;
	public static final int CAN_SORT_DESCENDING = 4;

	/** allow all sort options. */
	public static final int CAN_SORT_ALL = CAN_SORT_NONE + CAN_SORT_ASCENDING + CAN_SORT_DESCENDING;

	/** the model allows the user to add rows by
	 * implementing ResizableTableModel. */
	public static final int CAN_ADD_ROW = 8;

	/** adds row header labels, starting at 1 and continuing
	 * down depending upon the number of rows */
	public static final int SHOW_ROW_HEADERS = 16;

	// sort orders
	public static final int
		ASCENDING    =  1,
	DESCENDING = 2,
	NONE       = 0;

	// data flavor for copying table cells as objects
	private static DataFlavor GUITABLE_DATA_FLAVOR = new DataFlavor(TableObjectSelection.class, "guiTable Object Selection");

	/** Actions */
	private RemoveRowCmd d_removeRowCmd;
	private InsertRowCmd d_insertRowCmd;
	private MoveRowUpCmd d_moveRowUpCmd;
	private MoveRowDownCmd d_moveRowDownCmd;
	private EnableSortCmd d_enableSortCmd;
	private CutCmd d_cutCmd;
	private CopyCmd d_copyCmd;
	private PasteCmd d_pasteCmd;
	private DeleteCmd d_deleteCmd;

	/** Base Model. */
	private TableModel d_baseModel;

	/** Sort tracker. */
	private SortMod d_sortMod = new SortMod();

	/** Clipboards per column, determine pasting information based on column. */
	private HashMap<TableColumn, guiTableClipboard> d_clipboards;

	/** The default clipboard used for this table, if none is specified. */
	private guiTableClipboard d_defaultClipboard;

	/** The table model validator currently used by this table, if any. */
	private TableModelValidator d_validator;

	/** Private values, explained with getter methods. */
	private boolean d_canAddRow;
	private boolean d_showRowHeaders;
	private JTable d_rowHeader;
	private boolean d_canResize;
	private Object[] d_tempRowValues;
	private boolean d_addRowModified;
	private int d_sortOptions;
	private int d_lastSortColumn;
	private boolean d_delaySort;
	private HashMap<Class,Boolean> d_autoClearOnEditMap = new HashMap<Class,Boolean>();
	private int d_rowLimit = Integer.MAX_VALUE;

	/** Determines if the table is modified. Not affected by sort. */
	private boolean d_isModified;

	public static final String COL_SEPARATOR = "\t";
	public static final String ROW_SEPARATOR = "\n";

	/**
	 * Constructs a guiTable with a default guiDefaultTableModel.
	 */
	public guiTable() {

		// call the other constructor, sharing the default model
		this(new guiDefaultTableModel(), CAN_SORT_ASCENDING + CAN_SORT_DESCENDING);
	}

	/**
	 * Constructs a guiTable displaying an user supplied TableModel.
	 * @param tableModel
	 * @param options
	 */
	public guiTable(TableModel tableModel, int options) {
		// The JTable constructor calls the overridden setModel() before this class's field
		// initializers run. Until super() returns, d_sortMod, d_rowLimit and d_autoClearOnEditMap
		// still hold their default values, and setModel() has already set d_baseModel and
		// d_canResize.
		super(tableModel);

		getTableHeader().setReorderingAllowed(false);
		setColumnSelectionAllowed(true);

		// Options are bit flags. For example, CAN_ADD_ROW|SHOW_ROW_HEADERS is 24.
		d_canAddRow = (options & CAN_ADD_ROW) > 0;
		// d_canResize was set by setModel() during super(tableModel), so this test sees the real
		// model. An add row needs a ResizableTableModel, because commitEditing() inserts the row
		// through it.
		if (d_canAddRow && !d_canResize)
			throw new IllegalArgumentException("model must implement ResizableTableModel if canAddRow==true");
		if (d_canAddRow)
			getTableHeader().setReorderingAllowed(false);
		d_rowHeader = new guiRowHeader(this);
		d_showRowHeaders = (options & SHOW_ROW_HEADERS) > 0;

		getTableHeader().addMouseListener(new SortListener(this));
		// Only the three sort bits are kept. CAN_SORT_ALL is 1+2+4 = 7.
		d_sortOptions = (options & CAN_SORT_ALL);

		// context menus
		addMouseListener(new ContextMenuListener(this));

		d_clipboards = new HashMap<TableColumn, guiTableClipboard>();
		d_defaultClipboard = new DefaultTableClipboard();
		d_validator = null;

		// The add row array is sized from the column model, so it must be allocated after super()
		// has set up the columns.
		allocateTempRowValues();

		// Add a standard double editor
		setDefaultEditor(Double.class, new guiDoubleEditor());
		setDefaultRenderer(Double.class, new guiDoubleRenderer());

		// Create the Commands
		d_removeRowCmd = new RemoveRowCmd();
		d_insertRowCmd = new InsertRowCmd();
		d_moveRowUpCmd = new MoveRowUpCmd();
		d_moveRowDownCmd = new MoveRowDownCmd();
		d_enableSortCmd = new EnableSortCmd();
		d_cutCmd = new CutCmd();
		d_copyCmd = new CopyCmd();
		d_pasteCmd = new PasteCmd();
		d_deleteCmd = new DeleteCmd();

		// set current sort column
		setSortOrder(getNextAllowedSortOption(true));

		// Map cut paste delete commands to an action
		InputMap inputMap = getInputMap();
		// The keystrokes come from each command's ACCELERATOR_KEY, which maps each key to an
		// action name and then to the command.
		ActionMap actionMap = getActionMap();
		inputMap.put((KeyStroke)getPasteCommand().getValue(Action.ACCELERATOR_KEY), guiTable.PASTE_ACTION);
		actionMap.put(guiTable.PASTE_ACTION, getPasteCommand());
		inputMap.put((KeyStroke)getCopyCommand().getValue(Action.ACCELERATOR_KEY), guiTable.COPY_ACTION);
		actionMap.put(guiTable.COPY_ACTION, getCopyCommand());
		inputMap.put((KeyStroke)getCutCommand().getValue(Action.ACCELERATOR_KEY), guiTable.CUT_ACTION);
		actionMap.put(guiTable.CUT_ACTION, getCutCommand());
		inputMap.put((KeyStroke)getDeleteCommand().getValue(Action.ACCELERATOR_KEY), guiTable.DELETE_ACTION);
		actionMap.put(guiTable.DELETE_ACTION, getDeleteCommand());
	}

	public void addNotify() {
		super.addNotify();
		// Sort arrows are refreshed once the table header is available.
		updateColumnHeaders();
	}

	/** Allocates new empty temporary row values, used to allow the user
	 to add rows, if canAddRow == true. */
	private void allocateTempRowValues() {
		d_tempRowValues = allocateRow();
		d_addRowModified = false;
	}

	/** allocates a new row.  This may need to change if
	 * the get/set methods change. */
	private Object[] allocateRow() {
		return new Object[getColumnModel().getColumnCount()];
	}

	public int autoSizeColumns() {
		return autoSizeColumns(true, (int) getPreferredScrollableViewportSize().getHeight());
	}

	public int autoSizeColumns(int height) {
		return autoSizeColumns(true, height);
	}

	public int autoSizeColumns(boolean inBothDirections) {
		return autoSizeColumns(inBothDirections, (int) getPreferredScrollableViewportSize().getHeight());
	}

	/**
	 * Resizes all the columns based upon the content of the column header and the content of the column's cells.
	 * The preferred viewport height is set to the given height, the preferred width is set to fit any elements in the column.
	 * @param inBothDirections whether or not to examine the cells (not just the column header) when calculating the size.
	 * @param height
	 * @return The calculated preferred width.
	 */
	public int autoSizeColumns(boolean inBothDirections, final int height)
	{
		// Column's preferred width set by the widest cell in the column.

		JLabel tempLabel = new JLabel();
		// A column's width is the widest of its header and, if requested, every cell's renderer
		// and editor component, plus 20 pixels of padding. This makes one renderer call and one
		// editor call per cell.
		for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) {
			TableColumn column = getColumnModel().getColumn(columnIndex);
			TableCellRenderer renderer = column.getHeaderRenderer();
			Object headerValue = column.getHeaderValue();
			int preferredWidth = 0;

			if (renderer != null){
				// A custom header renderer sizes itself; a plain String header is measured with a
				// JLabel.
				column.sizeWidthToFit(); // Increases width if needed
				preferredWidth = column.getPreferredWidth();
			}
			else if (headerValue instanceof String) {
				tempLabel.setText((String)headerValue);
				preferredWidth = tempLabel.getPreferredSize().width+20;
			}

			if (inBothDirections) {
				for (int rowY = 0; rowY < getRowCount(); rowY++) {
					Object element = getValueAt(rowY, columnIndex);
					TableCellRenderer otherRenderer = getCellRenderer(rowY, columnIndex);
					if (otherRenderer != null) {
						Component component = otherRenderer.getTableCellRendererComponent(this, element, false, false, rowY, columnIndex);
						if (component != null) {
							preferredWidth = Math.max(preferredWidth, component.getPreferredSize().width+20);
						}
					}
					TableCellEditor cellEditor = getCellEditor(rowY, columnIndex);
					if (cellEditor != null) {
						Component component = cellEditor.getTableCellEditorComponent(this, element, false, rowY, columnIndex);
						if (component != null) {
							preferredWidth = Math.max(preferredWidth, component.getPreferredSize().width+20);
						}
					}
				}

			}
			// Change the column preferred width
			column.setPreferredWidth(preferredWidth);
		}

		// The viewport width follows the new total preferred width and the height is the one
		// given.
		setPreferredScrollableViewportSize(new Dimension(getPreferredSize().width, height));
		return getPreferredSize().width;
	}

	/**
	 * Gets the specified row as an array of objects.
	 * @param rowY
	 * @return values of row rowY. null if row doesn't exist
	 */
	public Object[] getRowData(int rowY) {
		// For the add row, the live temporary array is returned, so writes to it change the add
		// row.
		if( isAddRow(rowY) )
			return d_tempRowValues;
		if (rowY < 0 || rowY >= getRowCount())
			return null;
		Object[] values = new Object[getColumnCount()];
		for (int colX = 0; colX < values.length; colX++) {
			values[colX] = getValueAt(rowY, colX);
		}
		return values;
	}

	/** Is this the addRow row?
	 * @param rowY
	 * @return
	 */
	public boolean isAddRow(int rowY) {
		// The add row is a virtual row at view index super.getRowCount(), one past the last model
		// row. It exists only when CAN_ADD_ROW was given, the model's getMaxRows() is still above
		// the row count, and the index is below d_rowLimit. For example, with a limit of 10 and 10
		// model rows there is no add row. Using super.getRowCount() keeps this from recursing
		// through the overridden getRowCount().
		int rows = super.getRowCount();
		if (d_canAddRow && rowY == rows
				&& (((ResizableTableModel)d_baseModel).getMaxRows()>rows)
		&&  rowY < d_rowLimit)
			return true;
		return false;
	}
	
	public void setRowLimit(int rowLimit) {
		d_rowLimit = rowLimit;
	}

	/** Called when super constructor calls setModel.
	 * Note d_baseModel is not part of this constructor. */
	public void setModel(TableModel model) {
		// d_sortMod is still null here when the call comes from the super constructor. The SortMod
		// made here is then replaced by the field initializer once super() returns.
		if (d_sortMod == null) d_sortMod = new SortMod(); // no constructor at this point
		d_baseModel = model;
		d_canResize = (d_baseModel instanceof ResizableTableModel);
		resort();

		// Now hand the model to JTable
		super.setModel(d_baseModel);
	}

	/** Scroller configure. */
	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();

		if (!d_showRowHeaders)
			return;

		Container p = getParent();
		if (p instanceof JViewport) {
			Container gp = p.getParent();
			if (gp instanceof JScrollPane) {
				JScrollPane scrollPane = (JScrollPane) gp;
				// Make certain we are the viewPort's view and not, for
				// example, the rowHeaderView of the scrollPane -
				// an implementor of fixed columns might do this.
				JViewport viewport = scrollPane.getViewport();
				if (viewport == null || viewport.getView() != this) {
					return;
				}
				scrollPane.setRowHeaderView(getRowHeader());
			}
		}
	}
	/* (non-Javadoc)
	 * @see javax.swing.JTable#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		// Guarded because this can be called before the row header exists.
		if (d_rowHeader != null) d_rowHeader.setEnabled(enabled);
		if (getTableHeader() != null) getTableHeader().setEnabled(enabled);
		super.setEnabled(enabled);
	}
	/* (non-Javadoc)
	 * @see javax.swing.JTable#setRowHeight(int, int)
	 */
	public void setRowHeight(int rowY, int rowHeight) {
		super.setRowHeight(rowY, rowHeight);
		// Guarded because this can be called before the row header exists; the row header keeps
		// the same per-row height.
		if (d_rowHeader != null) d_rowHeader.setRowHeight(rowY, rowHeight);
	}

	/* (non-Javadoc)
	 * @see javax.swing.JTable#setRowHeight(int)
	 */
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		if (d_rowHeader != null) d_rowHeader.setRowHeight(rowHeight);
	}

	/* (non-Javadoc)
	 * @see javax.swing.JTable#setRowMargin(int)
	 */
	public void setRowMargin(int rowMargin) {
		super.setRowMargin(rowMargin);
		if (d_rowHeader != null) d_rowHeader.setRowMargin(rowMargin);
	}

	/**
	 * Handler to get the ContextMenu for the Model at the mouse location.
	 * @param point the mouse event where we want a ContextMenu
	 * @return JPopupMenu the context menu for the mouse location
	 */
	public JPopupMenu getContextMenu(MouseEvent point) {

		if (!isEnabled())
			return null;

		int atRow = rowAtPoint(point.getPoint());
		int atColumn = columnAtPoint(point.getPoint());

		if (atRow < 0 || atColumn < 0) {
		} else if (isCellSelected(atRow,atColumn)) {

		} else { // unselected, so select
			setRowSelectionInterval(atRow,atRow);
			setColumnSelectionInterval(atColumn,atColumn);
		}

		// Create context menu
		return ContextMenu.menuFromCommands(new Command[] {
				d_cutCmd,
				d_copyCmd,
				d_pasteCmd,
				d_insertRowCmd,
				d_removeRowCmd,
				d_moveRowUpCmd,
				d_moveRowDownCmd} );
	}

	/**
	 * Gets whether this table allows the user to add a new row.
	 * @return true if this table allows the user to add a new row, false if not.
	 */
	public boolean canAddRow() {
		return d_canAddRow;
	}

	/**
	 * Gets this table's row header, or null if there is no row header.
	 * @return this table's row header, or null if there is no row header.
	 */
	public Component getRowHeader() {
		return d_rowHeader;
	}

	/** Number of rows in table.
	 * @see javax.swing.JTable#getRowCount()
	 */
	public int getRowCount() {
		int rows = super.getRowCount();
		// The add row counts as a view row, so this is one more than the model's row count
		// whenever the add row is shown.
		if (isAddRow(rows)) // count the add row as well
			rows++;
		return rows;
	}

	/** Auto-handles addRow value.
	 * @param row
	 * @param col
	 * @return Object at row, col
	 * @see javax.swing.JTable#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col) {
		// Add row values bypass both the model and the sort mapping.
		if (isAddRow(row)) {
			return d_tempRowValues[col];
		}
		return getModel().getValueAt(convertRowIndexToModel(row), col);
	}

	/** Auto-handles addRow value.
	 * @param value
	 * @param row
	 * @param col
	 * @see javax.swing.JTable#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object value, int row, int col) {
		// An empty string is stored as null so that blank cells read as empty.
		if ("".equals(value)) value=null; // for properly-supported blank text fields
		if (isAddRow(row)) {
			d_tempRowValues[col] = value;
			// Only a non-null value marks the add row as modified; clearing a cell does not reset
			// the flag.
			if (value != null) {
				d_addRowModified = true;
			}
		} else {
			// JTable.setValueAt converts the view row to the model row itself.
			super.setValueAt(value, row, col);
		}
	}

	/**
	 * Column index identical, d_canResize=true, ignores model's getColumnCount().
	 * @see javax.swing.JTable#convertColumnIndexToModel(int)
	 */
	public int convertColumnIndexToModel(int viewColumnIndex) {
		// When the model is resizable, view indices past the column model are passed through
		// unchanged.
		if (viewColumnIndex >= getColumnModel().getColumnCount() && d_canResize)
			return viewColumnIndex;
		return super.convertColumnIndexToModel(viewColumnIndex);
	}

	/** Remove selected row (or rows).
	 * @return Command
	 */
	public RemoveRowCmd getRemoveRowCommand() {
		return d_removeRowCmd;
	}

	/** Insert new row prior to selected row. Used by user.
	 * @return Command
	 */
	public InsertRowCmd getInsertRowCommand() {
		return d_insertRowCmd;
	}

	/** Moves selected row up (or rows.)
	 * @return Command
	 */
	public MoveRowUpCmd getMoveRowUpCommand() {
		return d_moveRowUpCmd;
	}

	/** Moves selected row down (or rows.)
	 * @return Command
	 */
	public MoveRowDownCmd getMoveRowDownCommand() {
		return d_moveRowDownCmd;
	}

	/** Enables/disables sorting.
	 * @return Command
	 */
	public EnableSortCmd getEnableSortCommand() {
		return d_enableSortCmd;
	}

	/** Convert int array to object array.
	 * @param items ints
	 * @return Objects
	 */
	private Object[][] convertToObjArr2(int[][] items) {
		// Both conversions take the width from items[0] and assume every row is at least that
		// long.
		if (items == null || items.length == 0)
			return new Integer[0][0];

		if (items[0]==null)
			return new Integer[items.length][0];

		Integer[][] objArr = new Integer[items.length][items[0].length];
		for (int row = 0; row < objArr.length; row++) {
			for (int col = 0; col < objArr[0].length; col++) {
				objArr[row][col] = new Integer(items[row][col]);
			}
		}
		return objArr;
	}

	/** Convert double array to object array.
	 * @param items doubles
	 * @return Objects
	 */
	private Object[][] convertToObjArr2(double[][] items) {
		if (items == null || items.length == 0)
			return new Double[0][0];

		if (items[0]==null)
			return new Double[items.length][0];

		Double[][] objArr = new Double[items.length][items[0].length];
		for (int row = 0; row < objArr.length; row++) {
			for (int col = 0; col < objArr[0].length; col++) {
				objArr[row][col] = new Double(items[row][col]);
			}
		}
		return objArr;
	}

	/** Transpose a double array, nulls safe.
	 * @param x
	 * @return transpose of x
	 */
	public static double[][] transpose(double[][] x) {
		if (x == null || x[0] == null)
			return x;
		// The result has its dimensions swapped, so a 2x3 input gives a 3x2 result. The input is
		// returned as it is when it or its first row is null.
		double[][]y = new double[x[0].length][x.length];
		for (int i=0; i < x.length; i++)
			for (int j=0; j < x[0].length; j++)
				y[j][i] = x[i][j];
		return y;
	}

	/** Lock table for editing.
	 * Unlock with freeSort (called when editor terminates).
	 */
	protected void lockSort() {
		// While this flag is set, tableChanged() does not resort, so rows do not jump while a cell
		// is being edited or a paste is in progress.
		d_delaySort = true;
	}

	/**
	 * Free table for editing, allowing resorts again.
	 */
	protected void freeSort() {
		d_delaySort = false;
	}

	/**
	 * Moves the selected rows by one row. Called by user.
	 * The add row itself is not moved.
	 * @param swapDirection up/down, ± 1
	 */
	public void moveRows(int swapDirection) {
		int[] rows = getSelectedRows(); // view indices
		if (rows.length == 0)
			return;
		int lastRow = rows.length-1;
		Object[][] rowHolder = new Object[rows.length][];
		// Rows are moved through the model using view indices as they are. The move commands are
		// enabled only when the sort order is NONE.
		Arrays.sort(rows);
		// no moving top or bottom
		if ((swapDirection == ROW_UP && rows[0] == 0)
				|| (swapDirection == ROW_DOWN && (rows[lastRow] == (getRowCount() - 1) || isAddRow(rows[lastRow]+1)) ))
			return;

		if (!d_canResize) {
			throw new RuntimeException("It should be possible to move rows on a non-resizable guiTable, but that option is not currently implemented.");
		} else {
			// remove from bottom to top
			ResizableTableModel tableModel = (ResizableTableModel) d_baseModel;
			// A selected add row is left out. This can only happen when moving up, because a
			// selection reaching the add row going down has already returned.
			if (isAddRow(rows[lastRow])) lastRow--;

			// Rows are removed from the bottom up so the lower indices stay valid. For rows {2,3}
			// moving up, 3 and then 2 are removed, then reinserted at 1 and 2. Each row is read
			// before it is removed.
			for (int rowIndex = lastRow; rowIndex >= 0; rowIndex--) {
				rowHolder[rowIndex] = getRowData(rows[rowIndex]);
				tableModel.removeRow(rows[rowIndex]);
			}
			// insert from top to bottom
			for (int rowIndex = 0; rowIndex <= lastRow; rowIndex++)
				tableModel.insertRow(rows[rowIndex] + swapDirection, rowHolder[rowIndex]);

			// refresh selection
			ListSelectionModel selectionModel = getSelectionModel();
			int selectionType = selectionModel.getSelectionMode();
			// The selection is restored according to the selection mode, shifted by one row in the
			// move direction.
			if (selectionType == ListSelectionModel.SINGLE_SELECTION)
				setRowSelectionInterval(rows[0] + swapDirection,
						rows[0] + swapDirection);
			else if (selectionType == ListSelectionModel.SINGLE_INTERVAL_SELECTION)
				setRowSelectionInterval(rows[0] + swapDirection,
						rows[lastRow] + swapDirection);
			else if (selectionType == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
				for (int rowIndex = 0; rowIndex <= lastRow; rowIndex++) {
					selectionModel.addSelectionInterval(rows[rowIndex] + swapDirection,
							rows[rowIndex] + swapDirection);
				}
			}
		}
	}

	public guiTableClipboard getClipboard(int columnX)
	{
		assert(columnX >= 0 && columnX < this.getColumnCount());
		TableColumn column = getColumnModel().getColumn(columnX);
		// Clipboards are keyed by TableColumn object, not by index. Columns without one use the
		// default clipboard.
		guiTableClipboard clipboard = d_clipboards.get(column);
		if (clipboard == null)
			return d_defaultClipboard;
		else
			return clipboard;
	}

	public void setClipboard(Class columnType,  guiTableClipboard clipboard)
	{
		for (int col=0; col<getColumnCount(); col++) {
			// Only columns present now whose class matches exactly get this clipboard.
			if (getColumnClass(col).equals(columnType)) {
				setClipboard(col,clipboard);
			}
		}
	}

	public void setClipboard(int columnX, guiTableClipboard clipboard)
	{
		assert(columnX >= 0 && columnX < this.getColumnCount());
		TableColumn column = getColumnModel().getColumn(columnX);
		d_clipboards.put(column, clipboard);
	}

	public <T> void setColumnOptions(int columnX, T... possibleValues) {
		setColumnOptions(columnX, java.util.Arrays.asList(possibleValues));
	}

	/**
	 * Sets the only valid options for the column and creates a clipboard for the column, which
	 * only accepts Strings of the listed possible values.
	 * @param columnX
	 * @param possibleValues
	 */
	public <T> void setColumnOptions(int columnX, Collection<T> possibleValues) {
		// The same ComboBoxTableCell acts as both renderer and editor. Surrendering focus on
		// keystroke lets typing go into the combo editor.
		ComboBoxTableCell renderer = new ComboBoxTableCell<T>(possibleValues);
		setClipboard(columnX, new LimitedTableClipboard(possibleValues));
		getColumnModel().getColumn(columnX).setCellRenderer(renderer);
		getColumnModel().getColumn(columnX).setCellEditor(renderer);
		setSurrendersFocusOnKeystroke(true);
	}

	protected static TableObjectSelection getClipboardContents(Transferable t)
	{
		TableObjectSelection oj = null;
		try {
			// The table's own object flavor is preferred. Without it, the plain text is parsed as
			// tab- and newline-separated cells. The result is null if neither flavor can be read.
			oj = (TableObjectSelection)t.getTransferData(GUITABLE_DATA_FLAVOR);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (UnsupportedFlavorException ufe) {
			String s;
			try {
				s = (String)t.getTransferData(DataFlavor.stringFlavor);
				oj = parsePastedString(s);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
			}

		}

		return oj;
	}

	/** Creates a list of rows, which are a list of cols, and cells, from string data.  The parser assumes rows are
	 * separated by newlines and columns are separated by tabs.
	 *
	 * @param s String to parse
	 * @return a list of rows, which are lists of cols, which contain cells ([row, col, cell])
	 */
	private static TableObjectSelection parsePastedString(String s) {

		String arg, lastArg = "";
		int row = 0;
		int col = 0;
		TableObjectSelection tos = new TableObjectSelection();

		// Newlines are returned as tokens so that blank lines between rows can be counted. A
		// trailing newline, as written by copy(), adds no row.
		StringTokenizer tz = new StringTokenizer(s,"\n",true);
		while (tz.hasMoreTokens()) {
			arg = tz.nextToken();

			if (arg.equals("\n")) { // end of a line
				if (lastArg.equals("\n")) { // Treat consecutive newline as blank line (row)
					// nothing to parse; the row advances below
				} else { // complete the line before starting a new one
					parsePastedRowString (tos, lastArg, row);
				}
				row++;
			}

			lastArg = arg;
		}
		// if last symbol isn't a return, parse the last bit
		if (!lastArg.equals("\n")) { // complete the line before starting a new one
			parsePastedRowString (tos, lastArg, row);
		}

		return tos;
	}

	private static void parsePastedRowString(TableObjectSelection tos, String s, int row) {

		int col = 0;
		String arg, lastArg = "";
		// Tabs are returned as tokens. For example, "a\t\tb" gives "a" in column 0, "" in column 1
		// and "b" in column 2, while a trailing tab adds no cell. Parsed cells stay Strings.
		StringTokenizer cz = new StringTokenizer(s,"\t",true);
		while (cz.hasMoreTokens()) {
			arg = cz.nextToken();
			if (arg.equals("\t")) { // end of a cell
				if (lastArg.equals("\t")) { // Treat consecutive tabs as blank cell
					tos.setObject(row,col,"");
				} else {
					tos.setObject(row, col, lastArg);
				}
				col++;
			}
			lastArg = arg;
		}
		// The text after the last tab is the final cell.
		if (!lastArg.equals("\t")) {
			tos.setObject(row, col, lastArg);
		}
	}



	/**
	 * Copies the selected values into the clipboard.
	 * @return true if anything was copied
	 */
	public boolean copy() {
		int cols[] = getSelectedColumns();
		int rows[] = getSelectedRows();

		if (cols.length == 0 || rows.length == 0) {
			return false; // no copy happened
		}

		// explicitly sort the selected indices (to be sure).
		Arrays.sort(rows);
		Arrays.sort(cols);

		TableObjectSelection oj = new TableObjectSelection();
		String s = "";

		for (int r : rows) {
			for (int c : cols) {
				Object o = getValueAt(r,c);
				// Keys are absolute view row and column, and non-null values that are not
				// Serializable are skipped. Nulls are kept so that pasting can clear cells.
				if (o instanceof Serializable)
					oj.setObject(r,c,(Serializable)o);

				else if (o == null) // Set null object also, allows clearing in paste.
					oj.setObject(r,c,(Serializable)o);

			}
		}

		int firstRow = rows[0];
		int lastRow = rows[rows.length - 1];
		int firstCol = cols[0];
		int lastCol = cols[cols.length - 1];

		// construct the String version
		for (int row = firstRow; row <= lastRow; row++) {
			// The text form covers the whole rectangle from the first to the last selected row and
			// column, including unselected cells in between. Each cell is followed by a tab and
			// each row by a newline. For example, rows {1,3} of a single column give three lines.
			for (int col = firstCol; col <= lastCol; col++) {
				Object o = getValueAt(row,col);
				if (o != null)
					s += o;
				s+="\t";
			}
			s+="\n";
		}

		ObjectSelection sel = new ObjectSelection(oj, s, GUITABLE_DATA_FLAVOR);

		// The ObjectSelection is both the contents and the owner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
		return true;
	}

	/**
	 * Cuts the selected values
	 * @return true
	 */
	public boolean cut() {
		copy();
		// delete() runs whatever copy() returns, so an empty selection clears nothing and still
		// returns true.
		delete();
		return true;
	}

	public void paste() {

		// The paste anchor is the first selected row and column, or (0,0) when nothing is
		// selected.
		int pasteRow = this.getSelectedRow();
		int pasteCol = this.getSelectedColumn();

		if (pasteRow < 0) pasteRow=0;
		if (pasteCol < 0) pasteCol=0;

		// lock the table for sort
		lockSort();

		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable t = clip.getContents(this);
		// The sort is locked before the clipboard is read, so no resort happens partway through
		// the paste.
		TableObjectSelection clipboard = getClipboardContents(t);

		if (clipboard == null) {
			freeSort();
			return;
		}

		Set rowset = clipboard.getAvailableRows();

		if (rowset.isEmpty()) {
			freeSort();
			return; // nothing selected
		}

		Collection<Integer[]> badPasteCells = new Vector<Integer[]>();

		// TableObjectSelection keeps its keys in TreeMaps, so these are the smallest row key and
		// the smallest column key of that row. Pasted cells keep their offsets from that corner.
		// For example, clipboard cells (5,2) and (6,3) pasted at (0,0) land on (0,0) and (1,1).
		int firstInputRow = (Integer)rowset.iterator().next();
		int firstInputCol = clipboard.getObjectsForRow(firstInputRow).keySet().iterator().next();

		// note that we privately validate all cells.  Bad cells will not be entered, and won't show up as being set,
		// and all valid cells will be set in this one operation.
		for (Iterator i = rowset.iterator(); i.hasNext(); ) {
			int inputRow = (Integer)i.next();
			Map rowmap = clipboard.getObjectsForRow(inputRow);
			Iterator iter = rowmap.keySet().iterator();

			// Keys and values of the same map iterate in the same order, so iter.next() pairs each
			// value with its column.
			for (Object o : rowmap.values()) {
				int inputCol = (Integer)iter.next();
				int cellRow = pasteRow + (inputRow - firstInputRow);
				int cellColumn = pasteCol + (inputCol - firstInputCol);

				// Cells past the last row or column are dropped silently and are not reported as
				// bad cells.
				if (cellRow < getRowCount()
						&& cellColumn < getColumnCount()) {

					if (!pasteData(o, cellRow, cellColumn)) {
						// Pasted Data failed
						badPasteCells.add(new Integer[] {cellRow,cellColumn});
					}
				}
			}
		}

		this.revalidate();
		this.repaint();

		if (!badPasteCells.isEmpty()) {

			String[] cells = new String[badPasteCells.size()];
			int index = 0;

			for (Integer[] cell : badPasteCells) {
				assert(cell.length == 2);
				String tabStriped = this.getColumnModel().getColumn(cell[1]).getHeaderValue().toString();
				// Row numbers in the message are 1-based.
				cells[index++] = tabStriped + ", Row " + (cell[0] + 1);
			}

			Arrays.sort(cells);

			String msg = "The copied values could not be pasted into the following cells:\n";
			for (String s : cells) {
				msg += s + "\n";
			}

			JOptionPane.showMessageDialog(this, msg, "Paste Warning", JOptionPane.WARNING_MESSAGE);
		}

		// Finally resort
		freeSort();
		resort();
	}

	/**
	 * pastes a datum into a given row and column, returning true if the datum is a valid cell value at those coordinates
	 * @param a
	 * @param row
	 * @param col
	 * @return
	 */
	private boolean pasteData(Object a, int row, int col) {
		// With a resizable model every cell goes to the column clipboard. Otherwise a cell outside
		// the table counts as a success, so it does not appear in the warning list.
		if (d_canResize || isInTable(row, col)) {
			return getClipboard(col).pasteObject(this,a,row,col);
		}
		return true; // No information, set to success, this will make sure we don't include any information for failed cells.
	}

	/**
	 * returns whether a cell exists and is available to be edited
	 * @param row
	 * @param col
	 * @return
	 */
	private boolean isInTable(int row, int col) {
		return (row >= 0 && row < getRowCount() && col >= 0 && col < getColumnCount());
	}

	public DeleteCmd getDeleteCommand() {
		return d_deleteCmd;
	}
	public CutCmd getCutCommand() {
		return d_cutCmd;
	}
	public CopyCmd getCopyCommand() {
		return d_copyCmd;
	}
	public PasteCmd getPasteCommand() {
		return d_pasteCmd;
	}

	/**
	 * Override of super's function, uses the sort tracker.
	 * @see javax.swing.JTable#convertRowIndexToView(int)
	 */
	public int convertRowIndexToView(int modelIndex) {
		return d_sortMod.getSortIndex(modelIndex);
	}

	/**
	 * Override of super function, uses the sort tracker.
	 * @see javax.swing.JTable#convertRowIndexToModel(int)
	 */
	public int convertRowIndexToModel(int viewIndex) {
		return d_sortMod.getModelIndex(viewIndex);
	}

	/** Gets sort order of this table. */
	public int getSortOrder() {
		return d_sortMod.getSortOrder();
	}

	/** Sets sort order of this table.
	 * @param newOrder
	 */
	public void setSortOrder(int newOrder) {
		if (isSortOrderAllowed(newOrder)) {
			resortDir(newOrder);
			updateColumnHeaders();
		}
	}

	/** Is this sort order allowed?
	 * @param newOrder
	 * @return
	 */
	public boolean isSortOrderAllowed(int newOrder) {
		// Each order is tested against its option bit. For example, options 6 (ascending +
		// descending) allow ASCENDING and DESCENDING but not NONE.
		return 	(newOrder == guiTable.NONE && (d_sortOptions & CAN_SORT_NONE) > 0)
		|| 			(newOrder == guiTable.ASCENDING && (d_sortOptions & CAN_SORT_ASCENDING) > 0)
		|| 			(newOrder == guiTable.DESCENDING && (d_sortOptions & CAN_SORT_DESCENDING) > 0);
	}

	/**
	 * Sets whether this table will automatically clear the contents of an element when this table editor is activated for that element.
	 * @param autoClear whether or not this table is auto clear.
	 * @param columnClass the column class to determine the setting for
	 */
	public void setAutoClearOnEdit(boolean autoClear, Class columnClass) {
		// The map holds only columns with auto-clear turned off; an absent class means auto-clear
		// is on.
		if (autoClear) {
			d_autoClearOnEditMap.remove(columnClass);
		} else {
			d_autoClearOnEditMap.put(columnClass, Boolean.FALSE);
		}
	}

	/**
	 * gets whether the table auto-clears an element's display value when it goes into edit mode
	 * @return
	 * @param clazz
	 */
	public boolean autoClearsOnEdit(Class clazz) {
		return d_autoClearOnEditMap.get(clazz) == null;
	}

	/** Sets current sortColumn (model).
	 * @param modelCol
	 */
	public void setSortColumn(int modelCol) {
		// The previous sort column is remembered so updateColumnHeaders() can take its arrow icon
		// off.
		d_lastSortColumn = d_sortMod.getSortColumn();
		resortCol(modelCol);	// internal
		updateColumnHeaders();
	}

	/** Gets current sortColumn (model).
	 */
	public int getSortColumn() {
		return d_sortMod.getSortColumn();
	}

	/**
	 * Updates "active" and "non-active" sort icons when user changes sort order.
	 */
	private void updateColumnHeaders() {
		if (getTableHeader() == null) {
			System.out.println("Warning: null TableHeader, can't update.");
			return; // can't update yet
		}
		// Sort columns are model indices. A column not in view converts to a negative index and is
		// skipped.
		int lastVColumn = convertColumnIndexToView(d_lastSortColumn);
		int thisVColumn = convertColumnIndexToView(d_sortMod.getSortColumn());

		if (lastVColumn >= 0)
			getColumnModel().getColumn(lastVColumn).setHeaderRenderer(null);
		if (thisVColumn >= 0) {
			TableColumn tc = getColumnModel().getColumn(thisVColumn);
        	// When the order is NONE, no arrow is set on the current sort column.
        	if (d_sortMod.getSortOrder() == ASCENDING) {
        	    tc.setHeaderRenderer(HEADER_UP);
        	}
        	else if (d_sortMod.getSortOrder() == DESCENDING) {
        		tc.setHeaderRenderer(HEADER_DOWN);
        	} 
		}

		getTableHeader().repaint();
	}

	/**
	 * Forces resort according to current column/order.
	 */
	private void resort() {
		resort(d_baseModel, d_sortMod.getSortColumn(), d_sortMod.getSortOrder());
	}

	private void resortCol(int modelCol) {
		resort(d_baseModel, modelCol, d_sortMod.getSortOrder());
	}

	private void resortDir(int newOrder) {
		resort(d_baseModel, d_sortMod.getSortColumn(), newOrder);
	}

	/** Handles the rest. Saves current selection.
	 * @param model
	 * @param modelCol
	 * @param newOrder
	 */
	private void resort(TableModel model, int modelCol, int newOrder) {

		// The selected row is followed through its model index, so the same data stays selected
		// after the rows are reordered.
		int baseRow = getSelectedRow();
		int rowIndex = convertRowIndexToModel(baseRow);
		d_sortMod.sort(model, modelCol, newOrder);

		if (rowIndex >= 0) {
			baseRow = convertRowIndexToView(rowIndex);
			if (baseRow >= 0 && getRowCount() > 0) {
				super.setRowSelectionInterval(baseRow, baseRow);
			}
		}
	}

	/**
	 * Gets the next sort order that's allowed.
	 * @param fromFirst whether or not to start from the first possible sort option
	 * @return the next allowed sort order
	 */
	private int getNextAllowedSortOption(boolean fromFirst) {

		// Sort orders cycle NONE, ASCENDING, DESCENDING, NONE, skipping any that are not allowed.
		// If the cycle comes back to the start, NONE is returned. With options
		// ASCENDING|DESCENDING and a current order of DESCENDING, NONE is skipped and ASCENDING is
		// returned. From the first position those options give ASCENDING, which is the initial
		// order the constructor sets.
		int startOrder = getSortOrder();
		int newOrder;
		if (fromFirst) startOrder = guiTable.NONE;
		newOrder = getNextSortOption(startOrder);
		while (newOrder != startOrder && !isSortOrderAllowed(newOrder)) {
			newOrder = getNextSortOption(newOrder);
		}

		if (newOrder != startOrder) return newOrder;
		return NONE; // no other allowed options, so use default
	}

	/**
	 * gets the next sort order in an ordered cycle of sort orders.
	 * 
	 * @param order
	 * @return
	 */
	private int getNextSortOption(int order) {
		if (order == guiTable.NONE)
			return ASCENDING;
		if (order == guiTable.ASCENDING)
			return DESCENDING;
		return guiTable.NONE;
	}

	/** Overriden.  If enter on addRow, commit the row.
	 * @see javax.swing.JTable#processKeyBinding(javax.swing.KeyStroke, java.awt.event.KeyEvent, int, boolean)
	 */
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {

		// JTable does not ignore the enter key going into addRow
		if ((e.getKeyCode() == e.VK_ENTER
				||(e.getKeyCode() == e.VK_TAB && getSelectedColumn() == getColumnCount()-1))
				&& !ks.isOnKeyRelease()
				&& isAddRow(getSelectedRow())
				&& (addRowIsModified() || isEditing()) ) {
			commitEditing();
			return true;
		}

		return super.processKeyBinding(ks, e, condition, pressed);
	}

	/** Deletes selected cells
	 */
	public void delete() {
		requestFocus();
		// Updates are paused around the loop only for a guiDefaultTableModel. Cells are cleared in
		// view coordinates, which includes add row cells.
		if (getModel() instanceof guiDefaultTableModel)
			((guiDefaultTableModel)getModel()).pauseUpdates();
		int numRows = getRowCount();
		int numCols = getColumnCount();
		for (int row=0; row<numRows; row++) {
			for (int col=0; col<numCols; col++) {
				if (isCellSelected(row,col))
					setValueAt(null, row,col);
			}
		}
		if (getModel() instanceof guiDefaultTableModel)
			((guiDefaultTableModel)getModel()).resumeUpdates();
		repaint();
	}

	/** Commit any changes in current editor, or add row to table.
	 * Returns false if edit is invalid
	 * @return boolean Edit is committed
	 */
	public boolean commitEditing() {
		TableCellEditor editor = getCellEditor();
		// Finish editing of cells
		if (editor != null) {
			if (!editor.stopCellEditing())
				return false;
		}
		// The editor is stopped first. If it refuses (for example, text the double editor cannot
		// parse), nothing is committed and false is returned.
		if (d_canAddRow && d_canResize && d_addRowModified) {
			// Add the new row (to bottom)
			int numRows = getRowCount() - 1;
			(((ResizableTableModel)d_baseModel)).insertRow(numRows, d_tempRowValues);
			// The add row is inserted at the last model position, which is getRowCount()-1 while
			// the add row is counted. For example, with 5 model rows plus the add row it goes in
			// at 5. A fresh array is allocated only after the insert, so later edits to the add
			// row never touch the array handed to the model.
			allocateTempRowValues();

			// new selected row is the new row inserted before tempRow
			setRowSelectionInterval(getRowCount()-1, getRowCount() - 1);

			// If editing, just continue on next column, start of row:
			if (getSelectedColumn() == getColumnCount() - 1)
				setColumnSelectionInterval(0,0);
		}
		return true;
	}

	/** auto add row modified.
	 * @return
	 */
	private boolean addRowIsModified() {
		return d_addRowModified;
	}

	/**
	 * Removes the selected rows. Called when user selects remove on context menu.
	 */
	public void removeSelectedRows() {

		if (!d_canResize)
			return;

		ResizableTableModel data = (ResizableTableModel) d_baseModel;

		// no stopping until all desired rows have been removed.
		int[] rowsSelected = getSelectedRows();
		if (rowsSelected.length==0) return;

		// sort in case they aren't accending
		Arrays.sort(rowsSelected);
		int finalRow = rowsSelected.length-1;

		int editingRow = getEditingRow();

		// The add row is never removed from the model. Selecting it for removal only resets its
		// temporary values.
		if (isAddRow(rowsSelected[finalRow])) { // don't remove last row (addrow)
			allocateTempRowValues();
			this.repaint();
			finalRow--;
		}

		int[] removeList = new int[finalRow+1];

		// convert to model rows
		for (int i=0; i<removeList.length; i++) {
			// Indices are converted to model rows and sorted, then removed from the highest down.
			// For example, model rows {4,1,2} are removed in the order 4, 2, 1.
			removeList[i] = convertRowIndexToModel(rowsSelected[i]);

			// cancel editing if the selected cell is being removed.
			// Editing is only cancelled on rows that are sure to be removed.
			if (rowsSelected[i]==editingRow)
				getCellEditor().cancelCellEditing();
		}
		Arrays.sort(removeList);
		while (finalRow>=0) {
			data.removeRow(removeList[finalRow--]);
		}

		// shift selection to row immediately below/as close as possible
		if (rowsSelected[0]>=0 && rowsSelected[0]<getRowCount())
			setRowSelectionInterval(rowsSelected[0],rowsSelected[0]);

		// resort after removing
		resort();
	}

	/** Table changed, resort.
	 * @param e
	 * @see javax.swing.JTable#tableChanged(javax.swing.event.TableModelEvent)
	 */
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);

		// Table structure changed, reallocate new row
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			// A HEADER_ROW event means the structure changed, so the add row's array is resized to
			// the new column count.
			allocateTempRowValues();
		}

		// resort unless sorting is locked
		if (!d_delaySort)
			resort();	// base
		// d_rowHeader is null until the constructor creates it, and model events can arrive before
		// then.
		if (d_rowHeader != null) {
			d_rowHeader.revalidate();
			d_rowHeader.repaint();
		}

		// Data mutation has occurred in this table, either cell value changed or row added/removed. Really should check for schema/dim changes.
		d_isModified = true;
	}

	/* (non-Javadoc)
	 * @see javax.swing.JTable#editCellAt(int, int, java.util.EventObject)
	 */
	public boolean editCellAt(int row, int column, EventObject e) {
		CellEditor editor = getCellEditor(row, column);
		// The edit is refused before sorting is locked if the editor rejects the event.
		if (editor != null && !editor.isCellEditable(e)) {
			return false;
		}

		// lock the table for sort
		lockSort();
		
		// what should the editor do on start, e.g., when you select the text?
		Class clazz = getColumnClass(column);
		Boolean shouldAutoClear = d_autoClearOnEditMap.get(clazz);
		if (shouldAutoClear == null) shouldAutoClear = true;
		// A value is cleared only when the edit is started without an event. An edit started with
		// an event keeps its current value.
		if (shouldAutoClear && e == null) {
			setValueAt(null, row, column);
		} else {
			// leave values the same
		}
		
		// Call super
		boolean editing = super.editCellAt(row, column, e);
		if (!editing && !isEditing())
			freeSort();
		return editing;
	}

	/** Editor for this table stopped, resort table.
	 * @param e
	 * @see javax.swing.JTable#editingStopped(javax.swing.event.ChangeEvent)
	 */
	public void editingStopped(ChangeEvent e) {
		// unlock the sort, don't need to resort again, because the tableChanged() event takes care of it.
		freeSort();
		// The sort must be unlocked before super stores the value, so that any tableChanged() the
		// write triggers can resort the rows.
		super.editingStopped(e);
	}

	/** Editor for this table cancel event, super is responsible for clearing the
	 * temp values, etc, resort table.
	 * @param e
	 * @see javax.swing.JTable#editingCanceled(javax.swing.event.ChangeEvent)
	 */
	public void editingCanceled(ChangeEvent e) {
		// unlock the sort, don't need to resort again, because the tableChanged() event takes care of it.
		freeSort();
		super.editingCanceled(e);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see melvotra.gui.Modifiable#isModified()
	 */
	public boolean isModified() {
		return d_isModified;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see melvotra.gui.Modifiable#setModified(boolean)
	 */
	public void setModified(boolean isModified) {
		d_isModified = isModified;
	}

	class SortListener extends MouseAdapter {

		private guiTable d_table;
		public SortListener(guiTable table) {
			d_table = table;
		}

		public void mouseClicked(MouseEvent e) {

			if (!d_table.isEnabled())
				return;

			// A header click while an edit cannot be committed does nothing. This keeps a
			// half-edited value from being moved by a resort.
			if (!commitEditing())
				return;

			int modelColumn = d_table.getSortColumn();
			TableColumnModel columnModel = d_table.getColumnModel();
			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			int thisModelCol = d_table.convertColumnIndexToModel(viewColumn);

			// Clicking a new column starts from the first allowed order. Clicking the current sort
			// column moves on to the next allowed order in the cycle.
			d_table.setSortColumn(thisModelCol);
			// New column pressed, or unsorted and pressed: turn resort to default, otherwise toggle
			d_table.setSortOrder(d_table.getNextAllowedSortOption(thisModelCol != modelColumn));

			d_table.repaint();
		}
	}

	/**
	 * "guiTable" renderer for Double, manages null values.
	 */
	static class guiDoubleRenderer extends DefaultTableCellRenderer {
		public guiDoubleRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.RIGHT);
		}
		public void setValue(Object value) {
			String strValue = "";
			if (value != null) {
				strValue = Global.format(((Double)value).doubleValue());
			}
			setText(strValue);
		}
	}

	/**
	 * "guiTable" editor for Double, manages null values.
	 */
	public static class guiDoubleEditor extends DefaultCellEditor {
		Object value;
		public guiDoubleEditor() {
			super(new JTextField());
			((JTextField)getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
		}

		public boolean stopCellEditing() {
			String s = (String)super.getCellEditorValue();

			// An empty field commits null instead of failing to parse.
			if ("".equals(s)) { value=null; return super.stopCellEditing(); }

			try {
				value = new Double(Global.parseDouble(s));
			} catch (ParseException e) {
				((JComponent)getComponent()).setBorder(new LineBorder(Color.red));
				// Text that cannot be parsed keeps the editor open and shows a red border. The
				// black border is set again when the next edit starts.
				return false;
			}

			return super.stopCellEditing();
		}

		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			Component component = getComponent();
			this.value = value;
			((JTextField)component).setText((value!=null) ? Global. format(((Double)value).doubleValue()): "");
			((JComponent)component).setBorder(new LineBorder(Color.black));
			return component;
		}

		/**
		 * The parsed Double is returned instead of the field's text.
		 */
		public Object getCellEditorValue() {
			return value;
		}
	}

	static class CommitAddRowAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			guiTable table = (guiTable) e.getSource();
			if (table.isAddRow(table.getSelectedRow())
			&& (table.addRowIsModified() || table.isEditing())) {
				table.commitEditing();
			}
		}
	}

	protected static class TableObjectSelection implements Serializable {
		static final long serialVersionUID = 1;
		/**
		 * TreeMaps keep rows and columns in ascending order, which paste() relies on to find its
		 * top-left cell.
		 */
		private final TreeMap<Integer, Map<Integer, Serializable>> d_rowMap;

		public TableObjectSelection() {
			d_rowMap = new TreeMap<Integer, Map<Integer, Serializable>>();
		}

		public void setObject(int row, int col, Serializable o) {
			Map colMap = d_rowMap.get(row);
			if (colMap == null) {
				colMap = new TreeMap<Integer, Serializable>();
				d_rowMap.put(row, colMap);
			}
			colMap.put(col, o);
		}

		/**
		 * This returns the map's live key set.
		 */
		public Set<Integer> getAvailableRows() {
			return d_rowMap.keySet();
		}

		public Map<Integer, Serializable> getObjectsForRow(int row) {
			return d_rowMap.get(row);
		}
	}

	/** Row Commands.
	 *
	 */
	class RemoveRowCmd extends AbstractCommand {
		public RemoveRowCmd() {
			super(Intl.__("Remove Row"), "graphics/RowDelete16.gif");
		}
		public boolean isEnabled() {
			return guiTable.this.isEnabled();
		}
		public void execute() {
			if (!isEnabled())
				return;
			requestFocus();
			removeSelectedRows();
		}
	}

	class InsertRowCmd extends AbstractCommand {
		public InsertRowCmd() {
			super(Intl.__("Insert Row"), "graphics/RowInsertBefore16.gif");
		}
		public boolean isEnabled() {
			// Inserting is allowed only when unsorted, because the view index goes straight to the
			// model's insertRow.
			return guiTable.this.isEnabled() && getSortOrder() == NONE;
		}
		public void execute() {
			if (!isEnabled())
				return;
			requestFocus();

			if (!d_canResize)
				return;

			int newRow = getSelectedRow();
			if (isAddRow(newRow) && (addRowIsModified() || isEditing())) {
				commitEditing();
				// With pending add row data, the row is committed instead of a blank row being
				// inserted.
				newRow = getRowCount()-1; // added row to table
			} else {
				// With no selection, the new row is inserted at getRowCount()-1. While the add row
				// is shown, that is the end of the model rows.
				if (newRow < 0) { // none seleted
					if (getRowCount()==0)
						newRow = 0;
					else
						newRow = getRowCount()-1;
				}

				// If editing, stop editing before inserting the row
				if (getCellEditor()!=null) getCellEditor().stopCellEditing();

				((ResizableTableModel)d_baseModel).insertRow(newRow, allocateRow());
				setRowSelectionInterval(newRow, newRow);
			}
		}
	}

	class MoveRowUpCmd extends AbstractCommand {
		public MoveRowUpCmd() {
			super(Intl.__("Move Up"), "graphics/Up16.gif");
		}
		public boolean isEnabled() {
			return guiTable.this.isEnabled() && getSortOrder() == NONE;
		}
		public void execute() {
			if (!isEnabled())
				return;
			requestFocus();
			moveRows(ROW_UP);
		}
	}

	class MoveRowDownCmd extends AbstractCommand {
		public MoveRowDownCmd() {
			super(Intl.__("Move Down"), "graphics/Down16.gif");
		}
		public boolean isEnabled() {
			return guiTable.this.isEnabled() && getSortOrder() == NONE;
		}
		public void execute() {
			if (!isEnabled())
				return;
			requestFocus();
			moveRows(ROW_DOWN);
		}
	}

	class EnableSortCmd extends AbstractCommand {
		private boolean d_sortAllowed;

		public EnableSortCmd() {
			super("Sort", null);
			// Sorting counts as enabled if either the ascending or the descending bit was given.
			d_sortAllowed = ((d_sortOptions & (CAN_SORT_ASCENDING+CAN_SORT_DESCENDING)) > 0);
		}
		public boolean isSelected() {
			return d_sortAllowed;
		}

		public boolean isEnabled() {
			return guiTable.this.isEnabled();
		}

		public void execute() {
			if (!isEnabled())
				return;
			requestFocus();

			if (d_sortAllowed) {
				d_sortAllowed = false;
				// Disabling leaves only NONE allowed and switches the table to NONE.
				d_sortOptions = CAN_SORT_NONE;
				setSortOrder(NONE);
			} else {
				d_sortAllowed = true;
				// Re-enabling allows all three orders, NONE included, whatever the constructor
				// options were. The order stays NONE until a header is clicked.
				d_sortOptions |= CAN_SORT_ALL;
			}
			repaint();
		}
	}

	private abstract class TableCommand extends CommandAction  {

		public TableCommand(String text, String icon, KeyStroke key) {
			super(text, icon);
			// The constructor reads this ACCELERATOR_KEY to bind the key in the table's InputMap.
			putValue(ACCELERATOR_KEY, key);
		}

		public boolean isEnabled() {
			return guiTable.this.isEnabled();
		}

		public void actionPerformed(ActionEvent event) {

			if (!isEnabled()) return;

			guiTable.this.requestFocus();
		}
	}


	private class CutCmd extends guiTable.TableCommand {
		public CutCmd() {
			super(Intl.__("Cut"), "graphics/Cut16.gif", CUT_ACCEL);
		}

		public void actionPerformed(ActionEvent event) {
			super.actionPerformed(event);

			cut();
		}
	}

	private class DeleteCmd extends guiTable.TableCommand {
		public DeleteCmd() {
			super(Intl.__("Cut"), "graphics/RowDelete16.gif", DELETE_ACCEL);
		}

		public void actionPerformed(ActionEvent event) {
			super.actionPerformed(event);
			delete();
		}
	}
	private class CopyCmd extends guiTable.TableCommand {
		public CopyCmd() {
			super(Intl.__("Copy"), "graphics/Copy16.gif", COPY_ACCEL);
		}

		public void actionPerformed(ActionEvent event) {
			super.actionPerformed(event);

			copy();
		}
	}

	private class PasteCmd extends guiTable.TableCommand {
		public PasteCmd() {
			super(Intl.__("Paste"), "graphics/Paste16.gif", PASTE_ACCEL);
		}

		public void actionPerformed(ActionEvent event) {
			super.actionPerformed(event);

			paste();
		}
	}

}
