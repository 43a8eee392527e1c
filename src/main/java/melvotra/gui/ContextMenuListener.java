/*
 * Pops up the model's menu at the mouse point on whichever event the platform treats as the popup
 * trigger. Both press and release are checked because platforms differ on which one triggers.
 */
package melvotra.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows the model's context menu on the platform's popup trigger.
 */
public class ContextMenuListener extends MouseAdapter
{
  private final ContextMenuModel d_model;

  public ContextMenuListener(ContextMenuModel model)
  {
    d_model = model;
  }

  public void mousePressed(MouseEvent e)
  {
    maybeShow(e);
  }

  public void mouseReleased(MouseEvent e)
  {
    maybeShow(e);
  }

  private void maybeShow(MouseEvent e)
  {
    if (!e.isPopupTrigger())
      return;
    JPopupMenu menu = d_model.getContextMenu(e);
    // A null menu from the model means nothing is offered at that point, so no popup shows.
    if (menu != null)
      menu.show(e.getComponent(), e.getX(), e.getY());
  }
}
