/*
 * An Action with a selected state, announced under the SELECTED property name.
 */
package melvotra.gui;

import javax.swing.Action;

public interface SelectableAction extends Action {

  static final String SELECTED = "SELECTED_PROPERTY";

  boolean isSelected();

  void setSelected(boolean selected);

}
