package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

/** Convenience utilities for GUI classes
 */
public class Utils {


  /** Disable focus for all buttons in the tool bar */
  public static void noToolBarFocus(JToolBar toolBar) {
    Component[] items = toolBar.getComponents();
    for (int i = 0; i<items.length; i++ )
      items[i].setFocusable(false);
  }

  /**
   * Clone of the methods of the same name &amp; semantics found in java.awt.Component. In
   * addition to checking for the local Container's state, it descends through all it's children
   * and sets them recursively.
   * <p>
   * A guiPanel is only passed to its own setEnabled; its children are not
   * descended here. Enabling a button also updates any links attached to it.
   * @see melvotra.gui.guiPanel
   * @see java.awt.Component
   */
  public static void setEnabled(Component o, boolean enabled) {
    if ( o instanceof AbstractButton ) {
      o.setEnabled(enabled);
      if ( enabled ) {
        // Only enabling re-applies the button's links; disabling a button leaves its linked
        // components as they are.
        ItemListener[] list =
          ((AbstractButton )o).getItemListeners();
        for ( int i = 0; i < list.length; i++ )
          if ( list[i] instanceof RecursiveLinkStatusListener )
            ((RecursiveLinkStatusListener )list[i]).updateStatus();
      }
    }
    else if ( o instanceof guiPanel )
      o.setEnabled(enabled);
    else if ( o instanceof Container ) {
      o.setEnabled(enabled);
      // Disable/enable all non-button children first and then go
      // thru & update the buttons, which may have links
      setEnabled(((Container )o).getComponents(), enabled);
    }
    else
      o.setEnabled(enabled);
  }

  /**
   * See comments for setEnabled(Component, boolean)
   */
  public static void setEnabled(Component[] o, boolean enabled) {
    ArrayList<Component> buttons = new ArrayList<Component>();
    // Non-buttons are set first, in reverse order. Buttons are set after them, so their link
    // updates are not overwritten by the container recursion.
    for ( int i = o.length - 1; i >= 0; i-- ) {
      Component c = o[i];
      if ( c instanceof AbstractButton )
        buttons.add(c);
      else
        setEnabled(c, enabled);
    }
    for ( Iterator<Component> i = buttons.iterator(); i.hasNext(); )
      setEnabled(i.next(), enabled);
  }
}
