package melvotra.gui;

import javax.swing.JSeparator;

/**
 * A horizontal line between groups of controls.
 */
public class guiSeparator extends JSeparator
{
    public guiSeparator()
    {
        super(JSeparator.HORIZONTAL);
    }
}
