/*
 * Holds an on/off state for a named action, with an optional icon. Performing the action flips the
 * state through setSelected, which stores the new value and fires a SELECTED_PROPERTY change.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/***************************************************************
	Class: BooleanAction
	Description:  Provides a simple implementation of the
		SelectableAction interface.
	Properties:
		SELECTED_PROPERTY
****************************************************************/		
public class BooleanAction extends guiAction implements SelectableAction
{
	private boolean d_selected;

	public BooleanAction(String name, boolean selected)
	{
		super(name);
		d_selected = selected;
	}

	public BooleanAction(String name, boolean selected, Icon i)
	{
		super(name, i);
		d_selected = selected;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Toggle the state.
		setSelected(!isSelected());
	}

	@Override
	public boolean isSelected()
	{
		return d_selected;
	}

	@Override
	public void setSelected(boolean s)
	{
		// Setting the current value again fires nothing. For example, calling setSelected(true)
		// twice from false raises one event.
		if (d_selected != s)
		{
			boolean old = d_selected;
			d_selected = s;
			firePropertyChange("SELECTED_PROPERTY", new Boolean(old), new Boolean(d_selected));
		}
	}
}
