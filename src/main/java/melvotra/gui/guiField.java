package melvotra.gui;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Base of the text entry fields: a JTextField that validates its text and tracks modification.
 */
public abstract class guiField extends JTextField
  implements Modifiable,Validateable
{
  /**
   * Hidden or disabled fields are not validated.
   */
  public boolean shouldValidate()
  {
    return isVisible() && isEnabled();
  }


  protected void showMessageBox(String msg)
  {
    guiDialog.showInvalidEntryMessage(this, msg);
  }


  /**
   * Puts the focus back and selects the text so the user can retype the entry.
   */
  protected void requestFocusHack()
  {
    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          requestFocusInWindow();
          selectAll();
        }
      });
  }
}
