package eltabex.mv.displays;

import java.util.Collection;

import melvotra.util.Events;

/** 
 * Manages the mapping from model objects to displays.
 * 
 */
public interface IDisplayManager<T> {

    /**
     * Update display mappings based on model events.  Events can provide 
     * information on objects added to the model, removed from the model, and modified.  
     * This method triggers the display manager to add displays of newly added objects, 
     * update displays for objects that were modified, and remove displays for objects 
     * that were removed.  Any events not related to the object type managed by this 
     * display manager are ignored.  Note that any displays that are updated or removed 
     * will generally not be redrawn when this method exits.  This should only be 
     * called during model modifications.  The reason for this delayed redraw is 
     * to allow processing of multiple model events together while the model is being 
     * mutated, rather than having to accept the performance hit of redrawing for every 
     * individual single event.  The method results parameter will be updated to note 
     * what changes need to be displayed.  This method can be 
     * called several times on the same update. If there are no events related to this 
     * display manager's object type then the parameter will not be updated.
     * 
     * @param events  model events that need to be processed (must not be null)
     * @param evtResult  results object to update with actions that need to be taken (must not be null)
     */
    void processEvents(Events events, EventResult evtResult);
    
    /**
     * Remove all displays from scene and from display management.
     */
    void removeAll();

    /**
     * Add displays for all current objects.
     */
    void addAll();
     
    /**
     * Adds display for the given objects.  They are added to this display manager,
     * added to the scene where they should appear, and then updated.
     * 
     * @param objs  objects for which displays should be created (must not be null)
     */
    void addDisplays(Collection<? extends T> objs);
    
    /**
     * Explicitly triggers update for collection of objects.
     * 
     * @param objs  objects whose displays should be updated.  
     */
    void updateDisplays(Collection<? extends T> objs);
    
    /**
     * Explicitly remove objects and their associated displays.
     * 
     * @param objs  objects to be removed (must not be null)
     */
    void removeDisplays(Collection<? extends T> objs);
}
