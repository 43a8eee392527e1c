package melvotra.gui;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Supplies the context menu for a mouse location.
 */
public interface ContextMenuModel
{
  /** @return the menu for the event's location, or null for none */
  public JPopupMenu getContextMenu(MouseEvent point);
}
