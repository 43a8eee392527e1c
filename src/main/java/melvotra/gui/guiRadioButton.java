/*
 * Radio button that remembers whether its selection has changed since it was created or since the
 * flag was last cleared with setModified.
 */
package melvotra.gui;

import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JRadioButton;

/**
 * Like standard radio button, but also tells us whether it's been modified
 * (i.e. its selection state has changed at any point in time).
 */
public class guiRadioButton extends JRadioButton implements Modifiable
{

    // DATA -------------------------------------------------------------------


    private boolean d_modified;


    // CTOR/DTOR --------------------------------------------------------------


    public guiRadioButton()
    {
        super();
        d_modified = false;
        setMargin(new Insets(0,-2,0,0));
        // The listener is added after the superclass has set the initial selection, so a button
        // built as selected does not start out modified.
        addModificationListener();
    }


    public guiRadioButton(String text)
    {
        super(text);
        d_modified = false;
        setMargin(new Insets(0,-2,0,0));
        addModificationListener();
    }


    public guiRadioButton(String text, boolean selected)
    {
        super(text, selected);
        d_modified = false;
        setMargin(new Insets(0,-2,0,0));
        addModificationListener();
    }


    // METHODS ----------------------------------------------------------------


    private void addModificationListener()
    {
        ItemListener listener = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Fires on both selection and deselection, so a button toggled back to its
                    // first state still counts as modified.
                    d_modified = true;
                }
            };
        addItemListener(listener);
    }


    public boolean isModified()
    {
        return d_modified;
    }


    public void setModified(boolean val)
    {
        // Callers such as a parent guiPanel's setModified reach this through the Modifiable
        // interface.
        d_modified = val;
    }

}
