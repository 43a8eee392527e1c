package melvotra.gui;

import java.awt.Component;

import javax.swing.AbstractButton;

/**
 * Routines for linking components to be enabled or disabled by an 
 * <code>AbstractButton</code>. This can be particularly useful for a check
 * box that enables/disables some features.
 * <p>
 * The &quot;ULTIMATE&quot; feature of this class is the ability to recursively
 * descend through all available system control-panel like grouping. 
 * </p>
 * @see         Utils
 * @see         RecursiveLinkStatusListener
 * @see         ComponentGroup
 */
public class LinkStatus {
  
  /**
   * Create a link with the given transitivity
   */
  public static void link(AbstractButton button, boolean transitive, Component ... comps) {
    // The listener drives the enabled state of comps from the button's item state. Each call
    // registers another listener.
    button.addItemListener( new RecursiveLinkStatusListener(button, transitive, comps));
  }
  
  /**
   * Create a link with the listener's default transitivity
   * @param button
   * @param comps
   */
  public static void link(AbstractButton button, Component ... comps) {
    button.addItemListener( new RecursiveLinkStatusListener(button, comps));
  }
  
  /**
   * Same as link(button, comps), but for a ComponentGroup.
   */
  public static void link(AbstractButton button, ComponentGroup group) {
    button.addItemListener( new RecursiveLinkStatusListener(button, group));
  }
}
