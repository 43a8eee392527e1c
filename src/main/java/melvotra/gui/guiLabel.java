/*
 * A JLabel whose three constructors each pass straight to the matching JLabel constructor and add
 * nothing.
 */
package melvotra.gui;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * The label of the dialogs.
 */
public class guiLabel extends JLabel
{
    public guiLabel()
    {
        super();
    }


    public guiLabel(String text)
    {
        super(text);
    }


    public guiLabel(Icon icon)
    {
        super(icon);
    }
}
