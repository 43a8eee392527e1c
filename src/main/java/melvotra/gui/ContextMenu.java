package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Builds popup menus from commands.
 */
public class ContextMenu
{
  /**
   * One item per command, in order, enabled as the command is.
   */
  public static JPopupMenu menuFromCommands(Command[] cmds)
  {
    JPopupMenu menu = new JPopupMenu();
    for (final Command cmd : cmds) {
      cmd.updateStatus();
      JMenuItem item = new JMenuItem(cmd.name(), cmd.icon());
      item.setEnabled(cmd.isEnabled());
      item.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            cmd.execute();
          }
        });
      menu.add(item);
    }
    return menu;
  }
}
