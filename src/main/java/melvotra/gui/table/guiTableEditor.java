package melvotra.gui.table;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import melvotra.gui.CmdButton;
import melvotra.gui.guiPanel;

/**
 * A guiTable in a scroll pane. With guiTable.CAN_ADD_ROW among the options, a tool bar beside it
 * offers the table's insert, remove and move row commands.
 */
public class guiTableEditor extends guiPanel
{
	private final guiTable d_table;

	public guiTableEditor(guiTable table, int options)
	{
		super(new BorderLayout());
		d_table = table;
		add(new JScrollPane(table), BorderLayout.CENTER);
		if ((options & guiTable.CAN_ADD_ROW) != 0) {
			JToolBar bar = new JToolBar(JToolBar.VERTICAL);
			bar.setFloatable(false);
			bar.add(new CmdButton(table.getInsertRowCommand()));
			bar.add(new CmdButton(table.getRemoveRowCommand()));
			bar.add(new CmdButton(table.getMoveRowUpCommand()));
			bar.add(new CmdButton(table.getMoveRowDownCommand()));
			add(bar, BorderLayout.EAST);
		}
	}

	public guiTable getTable()
	{
		return d_table;
	}
}
