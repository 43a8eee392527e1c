package melvotra.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Routines to maintain &quot;tool tips&quot; along the status bar rather than
 * in the floating window next to the mouse. The advantage that this approach has
 * is that the information is expose in a place that is less obtrusive and will be
 * present whether pictures are used or not along with the buttons or menu item. The
 * second advantage is that a more lengthy description can be presented.
 * 
 * In order to use this class requires that listeners get added to each AbstractButton
 * or Component that 1.) is located along a menu (or submenu) or 2.) will have sub-controls
 * placed along a <code>guiPanel</code>. Usage pattern:
 * <br><code>
 * // You can set things up to use the Action description or
 * // use the constructor/method to set the description  
 * statusTips = new StatusBarTips(sbar, 0);
 * statusTips.addTrigger(item,
 *               "Create a new instance using default options");
 * </code>
 * @see     guiStatusBar Status bar on which to display the text of the tool tip
 */
public class StatusBarTips {

  private guiStatusBar d_statusBar;            // Status bar to which the information is passed
  private int       d_statusBarPane;
  private StatusBarUpdater d_updater;
  /**
   * Maps each component to either a String tip or the Action whose LONG_DESCRIPTION is the tip.
   */
  private Hashtable d_tipHash = new Hashtable();  // Table of components and there associated text

  public StatusBarTips(guiStatusBar sbar, int pane) {
    d_statusBar = sbar;
    d_statusBarPane = pane;
    d_updater = new StatusBarUpdater();
  }

  /**
   * Start listening for mouse events that are fired &quot;on the border&quot; of the
   * button. The tip will be the contents of the LONG_DESCRIPTION parameter
   * on the Action.
   */
  public void addTrigger(AbstractButton item) {
    // Buttons without an Action are ignored.
    Action action = item.getAction();
    if ( action != null )
      putTriggerImpl(item, action);
  }

  /**
   * Add the component to the list of references that are expected to generate events
   * to be associated with the <code>tip</code> locations.
   */
  public void addTrigger(Component item, String tip) {
    // A null tip registers nothing.
    if ( tip != null )
      putTriggerImpl(item, tip);
  }

  /**
   * Make the necessary changes to the implementation data structures and add a listener to the
   * component so alter fed into the <code>guiStatusBar</code> is available.
   */
  private void putTriggerImpl(Component item, Object tip) {
    // Adding the same component again replaces its tip but registers the shared updater once more.
    d_tipHash.put(item, tip);
    item.addMouseListener(d_updater);
    if ( item instanceof JMenuItem )
      ((JMenuItem )item).addActionListener(d_updater);
  }

  public void removeTrigger(Component item) {
    d_tipHash.remove(item);
    item.removeMouseListener(d_updater);
    if ( item instanceof JMenuItem )
      ((JMenuItem )item).removeActionListener(d_updater);
  }

  /**
   * The empty string is used to clear the pane.
   */
  protected void setTip(String tip) {
    d_statusBar.setMessage(d_statusBarPane, tip);
  }

  /**
   * One instance serves every trigger and finds the tip by event source.
   */
  class StatusBarUpdater extends MouseAdapter implements ActionListener {

    public void mouseEntered(MouseEvent e) {
      Object source = d_tipHash.get(e.getSource());
      if ( source instanceof Action )
        source = ((Action )source).getValue(Action.LONG_DESCRIPTION);
      // A missing tip leaves the previous status text in place.
      if ( source != null )
        setTip(source.toString());
    }

    public void mouseExited(MouseEvent e) {
      setTip("");
    }

    public void actionPerformed(ActionEvent e) {
      // Clears the tip when a menu item is activated.
      setTip("");
    }
  }
}
