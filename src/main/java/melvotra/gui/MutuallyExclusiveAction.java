/*
 * Performing this action always selects it; only a direct setSelected(false) deselects it. A
 * SELECTED property change fires only when the state actually flips.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class MutuallyExclusiveAction extends guiAction implements SelectableAction {

  private boolean d_selected = false;

  public MutuallyExclusiveAction(String title, boolean isSelected) {
    super(title);
    d_selected = isSelected;
  }

  public MutuallyExclusiveAction(String title, boolean isSelected, Icon icon) {
    super(title, icon);
    d_selected = isSelected;
  }

  public void actionPerformed(ActionEvent e) {
    setSelected(true);
  }

  public boolean isSelected() {
    return d_selected;
  }

  public void setSelected(boolean selected) {
    if ( d_selected != selected ) {
      d_selected = selected;
      // The old value is the negation of the new one, because the check above ensures the state
      // changed.
      firePropertyChange( SELECTED, !d_selected, d_selected);
    }
  }
}
