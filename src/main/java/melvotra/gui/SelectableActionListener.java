/*
 * Mirrors a SelectableAction's selected state onto a button: the constructor copies the current
 * state, and later SELECTED changes update it once this is registered on the action.
 */
package melvotra.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

public class SelectableActionListener implements PropertyChangeListener {

  private AbstractButton d_button;

  public SelectableActionListener(AbstractButton button, SelectableAction action) {
    super();
    d_button = button;
    d_button.setSelected(action.isSelected());
  }

  public void propertyChange(PropertyChangeEvent evt) {
    // The name is compared by reference, so events must carry this same SELECTED constant.
    if ( evt.getPropertyName() == SelectableAction.SELECTED)
      d_button.setSelected(((Boolean )evt.getNewValue()).booleanValue());
  }
}
