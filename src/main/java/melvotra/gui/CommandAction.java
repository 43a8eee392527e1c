/*
 * Bridges Command to Swing's AbstractAction: the name and icon live in the action's NAME and
 * SMALL_ICON values, and execute() fires actionPerformed with this action as the source.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * A Swing Action that is also a Command: execute() performs the action.
 */
public abstract class CommandAction extends AbstractAction implements Command
{
  public CommandAction(String name, String iconPath)
  {
    super(name, AbstractCommand.loadIcon(iconPath));
  }


  public String name()
  {
    return (String)getValue(Action.NAME);
  }


  public Icon icon()
  {
    return (Icon)getValue(Action.SMALL_ICON);
  }


  public void updateStatus()
  {
  }


  public void execute()
  {
    // The action command is the name, and breakCommandChain() always returns false.
    actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, name()));
  }


  public boolean breakCommandChain()
  {
    return false;
  }
}
