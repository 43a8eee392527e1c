/*
 * Wraps a Command in a push button. The constructor copies the command's name, icon and enabled
 * flag, and a click runs the command's execute.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CmdButton extends JButton
{
	private Command d_command;
	
	public CmdButton(Command c)
	{
		d_command = c;
		setText(d_command.name());
		setIcon(d_command.icon());
		setEnabled(d_command.isEnabled());
		addActionListener(new CmdListener());
		addChangeListener(new HelpListener());
	}

	public void updateEnabled()
	{
		// The command refreshes its status first, so the enabled flag copied next is current.
		d_command.updateStatus();
		setEnabled(d_command.isEnabled());
	}

	class CmdListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Execute the command stored on the button that fired the event.
			CmdButton button = (CmdButton)e.getSource();
			// The command is read from the button that fired the event rather than from the
			// enclosing instance.
			button.d_command.execute();
		}
	}

	class HelpListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent e)
		{
		}
	}
}
