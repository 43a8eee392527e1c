/*
 * Lays a heading label and a separator side by side in one grid bag row, so the line runs from the
 * title to the panel's right edge.
 */
package melvotra.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A title followed by a horizontal line, heading a group of controls.
 */
public class TitleSeparator extends JPanel
{
    public TitleSeparator(String title)
    {
        super(new GridBagLayout());
        // No fill and zero weights keep the label at its natural size, anchored west.
        GridBagUtil.add(this, new JLabel(title), 0, 0, 1, 1, 0, 0, 0, 6,
                        GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
        // Horizontal fill with weight 1.0 gives the separator all the width the label leaves.
        GridBagUtil.add(this, new JSeparator(), 1, 0, 1, 1, 0, 0, 0, 0,
                        GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.CENTER);
    }
}
