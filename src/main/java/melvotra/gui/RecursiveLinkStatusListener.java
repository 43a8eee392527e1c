package melvotra.gui;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

/**
 * Enables the linked components while the button is selected and enabled, and disables them
 * otherwise. A transitive link goes through Utils.setEnabled, so containers are descended and the
 * links of nested buttons follow.
 *
 * @see LinkStatus
 */
public class RecursiveLinkStatusListener implements ItemListener {

  private final AbstractButton d_button;
  private final boolean d_transitive;
  private final Component[] d_comps;
  private final ComponentGroup d_group;

  public RecursiveLinkStatusListener(AbstractButton button, boolean transitive, Component ... comps) {
    d_button = button;
    d_transitive = transitive;
    d_comps = comps;
    d_group = null;
    updateStatus();
  }

  public RecursiveLinkStatusListener(AbstractButton button, Component ... comps) {
    this(button, true, comps);
  }

  public RecursiveLinkStatusListener(AbstractButton button, ComponentGroup group) {
    d_button = button;
    d_transitive = true;
    d_comps = new Component[0];
    d_group = group;
    updateStatus();
  }

  public void itemStateChanged(ItemEvent e) {
    updateStatus();
  }

  /**
   * Sets the linked components from the button's current state.
   */
  public void updateStatus() {
    boolean state = d_button.isSelected() && d_button.isEnabled();
    for (Component c : d_comps) {
      if (d_transitive)
        Utils.setEnabled(c, state);
      else
        c.setEnabled(state);
    }
    if (d_group != null)
      d_group.setEnabled(state);
  }
}
