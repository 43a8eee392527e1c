/*
 * Wraps a combo box with a flag that any item event sets and only setModified() clears. This lets
 * a dialog ask whether the user changed the choice. Items come from either constructor or
 * setItems(), which swaps in a fresh model.
 */
package melvotra.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Like a standard combo box, but also tells whether its selection has changed since the last
 * setModified(false).
 */
public class guiComboBox<T> extends JComboBox<T> implements Modifiable
{
    private boolean d_modified;


    @SafeVarargs
    public guiComboBox(T... items)
    {
        super(items);
        init();
    }


    public guiComboBox(Collection<? extends T> items)
    {
        // The listener is added before the items here, unlike the varargs constructor, so any item
        // event raised while the model is set also marks the field as modified.
        init();
        setItems(items);
    }


    private void init()
    {
        d_modified = false;
        addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    d_modified = true;
                }
            });
    }


    /**
     * Replaces the items; the first one becomes selected.
     */
    public void setItems(Collection<? extends T> items)
    {
        // DefaultComboBoxModel selects the first element added, which is how the first item
        // becomes selected. An empty collection leaves nothing selected.
        DefaultComboBoxModel<T> model = new DefaultComboBoxModel<T>();
        for (T item : items)
            model.addElement(item);
        setModel(model);
    }


    @SuppressWarnings("unchecked")
    @Override
    public T getSelectedItem()
    {
        return (T)super.getSelectedItem();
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
