package melvotra.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * A user command, shown as a button or menu item.
 */
public interface Command
{
  public String name();

  public Icon icon();

  public boolean isEnabled();

  /** Refreshes isEnabled() from the state the command depends on. */
  public void updateStatus();

  public void execute();

  /** @return true if the last execute() asks that no further command run */
  public boolean breakCommandChain();

  /**
   * Appends the commands of b to a; a command of b replaces the one of a with the same name.
   */
  public static Command[] merge(Command[] a, Command[] b)
  {
    List<Command> l = new ArrayList<Command>();
    for (Command c : a)
      l.add(c);
    for (Command c : b) {
      for (int i = 0; i < l.size(); i++) {
        if (l.get(i).name().equals(c.name())) {
          l.remove(i);
          break;
        }
      }
      l.add(c);
    }
    return l.toArray(new Command[l.size()]);
  }
}
