package eltabex.gui.comboboxes;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;
import eltabex.util.ANameSorter;

import melvotra.gui.guiComboBox;
import melvotra.util.Events;
import melvotra.util.FilteredCollection;
import melvotra.util.IEventObserver;
import melvotra.util.IObjectFilter;
import melvotra.util.theUtil;

/**
 * {@link javax.swing.JComboBox} that contains all the objects from an {@link IPyroManager}.
 * 
 * @param <T> {@link IPyroObject} being managed
 */
public class PyroComboBox<T extends IPyroObject> extends guiComboBox <T> implements IEventObserver {
    private final Class<T> d_objType;
    private final IPyroManager<T> d_manager;
    private final String d_nullName;
    private IObjectFilter<T> d_filter;
    
    public PyroComboBox(IPyroManager<T> manager, Class<T> objType) {
        // The cast picks the overload taking a selected object instead of the nullLabel one.
        // Afterwards the first entry is selected, which is the null entry when a null label is
        // set.
        this(manager, (T)null, objType);
        if(getItemCount() > 0)
            setSelectedIndex(0);
    }
    public PyroComboBox(IPyroManager<T> manager, String nullLabel, Class<T> objType) {
        this(manager, null, nullLabel, objType);
        if(getItemCount() > 0)
            setSelectedIndex(0);
    }
    
    /** Construct combo box with the specified object initially selected. */
    public PyroComboBox(IPyroManager<T> manager, T selected,
                        Class<T> objType) {
        this(manager, selected, null, objType);
    }
    public PyroComboBox(IPyroManager<T> manager, T selected,
                        String nullLabel, Class<T> objType) {
        // These fields must be set before setItems, since building the list and rendering read
        // them. The filter is still null here, so the first list is unfiltered.
        d_manager = manager; 
        d_objType = objType;
        d_nullName = nullLabel;
        
        setRenderer(createRenderer());
        
        setItems(getObjList());
        setSelectedItem(selected);
        // Without a domain no observer is registered and the list never refreshes on its own.
        if(manager.getDomain() != null)
            manager.getDomain().getEvents().addObserver(this);

        // The minimum size is taken from the contents present at construction.
        setMinimumSize(getPreferredSize());
    }
    
    /** Modify the list of objects displayed in this combo box. Only objects
     *  matching the supplied filter will be displayed. Use null for no filter. */
    public void setFilter(IObjectFilter<T> filter) {
        d_filter = filter;
        updateList();
    }

    /**
     * Create the necessary list cell renderers for displaying objects
     * in this combo box. Override with your own renderer to override default
     * rendering behavior.
     */
    protected ListCellRenderer createRenderer() {
        return new UniqueObjCBRenderer();
    }

    /**
     * Retrieves the name to display for the supplied object. Override
     * to customize the names of objects when displayed in the combo box.
     */
    protected String getObjName(IPyroManager<T> manager, T obj) {
        return manager.describeObject(obj);
    }

    /**
     * Retrieve a sorted {@link Collection} to display in this combo box
     * according to {@link ANameSorter}.
     */
    private Collection<T> getObjList() {
        // Order follows getObjName, so overriding it changes both the shown names and the sort
        // order.
        Collection<T> objList = theUtil.sort(new ANameSorter<T>(){
            @Override
            protected String getName(T obj) {
                return getObjName(d_manager, obj);                    
            }
        }, d_filter != null ? new FilteredCollection<T>(d_manager.toCollection(), d_objType, d_filter)
                            : d_manager.toCollection());
        // The null entry always comes first, ahead of the sorted objects.
        if( d_nullName != null ) {
            ArrayList<T> nullObjList = new ArrayList<T>(objList.size()+1);
            nullObjList.add(null);
            nullObjList.addAll(objList);
            return nullObjList;
        }
        return objList;
    }

    /**
     * Called whenever our manager's contents change to update
     * the list of objects displayed in this combo box.
     */
    private void updateList() {
        T prevSelect = getSelectedItem();
        T select = prevSelect;
        
        Collection<T> objList = getObjList();
        
        // If the prev. selection was removed, select one of the new values
        if(select != null && d_manager.getExisting(select) == null)
            select = objList.isEmpty() ? null : objList.iterator().next();
        
        setItems(objList);

        // If we need to select an item...
        if(select != prevSelect)
            //...select it directly
            setSelectedItem(select);
        else {
            // Otherwise restore the unchanged selection with the event listeners
            // temporarily removed, so they are not notified.

            // Remove event listeners
            ActionListener[] actions = getActionListeners();
            ItemListener[] items = getItemListeners();
            for( ActionListener el : actions ) this.removeActionListener(el);
            for( ItemListener il : items ) this.removeItemListener(il);
            
            setSelectedItem(select);
            
            // Add back event listeners
            for( ActionListener el : actions ) this.addActionListener(el);
            for( ItemListener il : items ) this.addItemListener(il);
        }
    }
    
    // IEventObserver interface
    
    public void update(Events e) {
        // Rebuilds when the event touches either the object type's channel or the manager class's
        // channel.
        if(!e.getAffectedChannels(d_objType).isEmpty()
           || !e.getAffectedChannels(d_manager.getClass()).isEmpty())
                updateList();
    }


    // Inner classes

    /**
     * Renders a cell with the object's display name, or the null label
     */
    @SuppressWarnings("serial")
    protected class UniqueObjCBRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(final JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            
            String name;
            if(value == null) {
                // Without a null label, a null value keeps whatever the base renderer produced.
                if(d_nullName == null)
                    return this;
               
                name = d_nullName;
            } else
                name = getObjName(d_manager, (T)value);
             
            setText(name);
            return this;
        }
    }

    
}
