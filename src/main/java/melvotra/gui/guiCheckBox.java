package melvotra.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * Like a standard check box, but also tells whether its state has changed since the last
 * setModified(false).
 */
public class guiCheckBox extends JCheckBox implements Modifiable
{
    private boolean d_modified;


    public guiCheckBox(String text)
    {
        this(text, false);
    }


    public guiCheckBox(String text, boolean selected)
    {
        super(text, selected);
        d_modified = false;
        addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    d_modified = true;
                }
            });
    }


    public boolean isModified()
    {
        return d_modified;
    }


    public void setModified(boolean val)
    {
        d_modified = val;
    }
}
