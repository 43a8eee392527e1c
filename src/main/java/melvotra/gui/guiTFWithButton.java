/*
 * Pairs a guiTextField, stretched across column 0, with an optional command button in column 1
 * inside a guiPanel. Validation and modification state belong to the text field alone. Each nested
 * command acts on a target text field: choosing a file name, pasting, or copying.
 */
package melvotra.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class guiTFWithButton extends guiPanel
{

  // DATA -------------------------------------------------------------------


  private guiTextField d_tf;
  private CmdButton d_btn;


  // CTOR/DTOR --------------------------------------------------------------


  public guiTFWithButton()
  {
    this(new guiTextField());
  }


  public guiTFWithButton(String text)
    {
      this(new guiTextField(text));
    }


  public guiTFWithButton(guiTextField tf)
  {
    d_tf = tf;
    setLayout(new GridBagLayout());
    // The field takes the spare width; a button added later by setButtonCommand sits to its right.
    GridBagUtil.add(this, d_tf, 0, 0, 1, 1, 1,
                    0, 0,0,
                    GridBagConstraints.HORIZONTAL, 1.0, 1.0,
                    GridBagConstraints.WEST);
  }


  // METHODS ----------------------------------------------------------------


  public guiTextField getTextField()
  {
    return d_tf;
  }


  public boolean validateData()
  {
    // Uses the field's own shouldValidate rather than this panel's.
    if (d_tf.shouldValidate())
      return d_tf.validateData();
    return true;
  }


  public boolean isModified()
  {
    return d_tf.isModified();
  }


  public void setModified(boolean val)
  {
    // Only the text field's flag is set; the button has no modified state.
    d_tf.setModified(val);
  }


  public void setButtonCommand(Command cmd)
  {
    d_btn = new CmdButton(cmd);
    // The height is read before the field's preferred size is overwritten. Example: h = 20 gives a
    // field 22 high, keeping its preferred width, and a 24×24 button.
    Dimension pref = d_tf.getPreferredSize();
    int h = (int)pref.getHeight();
    d_tf.setPreferredSize(new Dimension((int)pref.getWidth(),h+2));
    d_btn.setPreferredSize(new Dimension(h+4,h+4));
    // The button keeps its fixed square size and is pinned to the east edge of column 1.
    GridBagUtil.add(this, d_btn, 1, 0, 1, 1, 1,
                    6, 0,0,
                    GridBagConstraints.NONE, 0.0, 1.0,
                    GridBagConstraints.EAST);
  }


  // NESTED CLASSES ---------------------------------------------------------


  public static class BrowseFileCmd extends AbstractCommand
  {
    protected guiTextField d_target;
    protected guiFileChooser d_chooser;

    public BrowseFileCmd(guiTextField target, guiFileChooser chooser)
    {
      super("", "/melvotra/gui/graphics/Open16.gif");
      d_target = target;
      d_chooser = chooser;
    }

    public String helpText()
    {
      return "Browse for file";
    }

    public void execute()
    {
      // The dialog is parented to the target's parent; any result other than approval leaves the
      // text untouched.
      if (d_chooser.showDialog(d_target.getParent(),
                               d_chooser.getApproveButtonText())
          == guiFileChooser.APPROVE_OPTION)
      {
        commitFilename();
      }
    }

    public void commitFilename()
    {
      // guiTextField.setText goes through setValue, which throws IllegalArgumentException when
      // range checking is on and the file name's length is outside the limits.
      d_target.setText(d_chooser.getFilename());
    }

  }


  /**
   * Pastes the clipboard into the text editor
   */
  public static class PasteCmd extends AbstractCommand
  {
    private guiTextField d_target;

    public PasteCmd(guiTextField target)
    {
      super("", "graphics/Paste16.gif");
      d_target = target;
    }

    public String helpText()
    {
      return "Paste from clipboard";
    }

    public void execute()
    {
      // Pasted text enters the document directly, so the field's stored value catches up only at
      // its next validateData; until then isModified sees the difference.
      d_target.paste();
    }
  }


  /**
   * Copies the text editor to the clipboard
   */
  public static class CopyCmd extends AbstractCommand
  {
    private guiTextField d_target;

    public CopyCmd(guiTextField target)
    {
      super("", "graphics/Copy16.gif");
      d_target = target;
    }

    public String helpText()
    {
      return "Copy to clipboard";
    }

    public void execute()
    {
      // Copies only the selected text, as JTextComponent.copy does.
      d_target.copy();
    }
  }


}
