package eltabex.gui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JPopupMenu;

import eltabex.Actions;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;

import melvotra.util.FilteredSet;
import melvotra.util.IObjectFilter;
import melvotra.util.PtrHasher;
import melvotra.util.theHashSet;

/**
 * Contains all the logic to support highlighting of items when Control-clicking, 
 * plus context menu activation.
 */
public class MouseSelectionLogic
{
	private final PyroMod d_mediator;
	private final Component d_parentComp;

	public MouseSelectionLogic(PyroMod mediator, Component parentComponent) {
		d_mediator = mediator;
		d_parentComp = parentComponent;
	}

	/**
	 * Filters an array of objects to eliminate nulls and grids
	 */
	private Set<Object> filterObjects(Object... objs) {
		FilteredSet<Object> fs = new FilteredSet<Object>(
			Arrays.asList(objs), Object.class, new IObjectFilter<Object>() {
				@Override
				public boolean shouldFilter(Object obj) {
					// Grids can never be selected by a click.
					return (obj == null || obj instanceof Grid);
				}
			});
		return fs;
	}

	/**
     * User clicked on a single object
     */
	public void handleSelectionSingle(MouseEvent me, Object... objs) {
		Object arg = null;
		Set<Object> oset = filterObjects(objs);
		// arg is the first object left after filtering, or null. A null arg still clears the
		// selection unless Control is held.
		if (!oset.isEmpty())
			arg = oset.iterator().next();
		
		if (me.getButton() == MouseEvent.BUTTON1) {
			// Normal click selection
			this.handleSelectionClick(me, Arrays.asList(arg));
			
			// Edit object on double click
            if (me.getClickCount() == 2) {
                // Edit the node
                Actions.editSelectedNode();
            }
		}
		else if (me.isMetaDown()) {
			// Activate a context menu.
			// If the clicked object is not selected, it is selected first,
			// and the context menu acts on the selection
			if (arg != null && !d_mediator.getSelectionModel().isSelected(arg)) {
				this.handleSelectionClick(me, Arrays.asList(arg));
			}
			//Context menu has been activated. Invoke context menu
			JPopupMenu popup = Actions.getContextMenu(d_mediator.getSelectionModel().getSelection());
			if(popup != null) {
			    // Show popup menu
			    popup.show(d_parentComp, me.getX(), me.getY());
			}
		}
	}

	/**
     * Handles a set of objects in a mouse click 
     */
    public void handleSelectionMultiple(MouseEvent me, Object... objs) {
    	Set<Object> oset = filterObjects(objs);

    	// Normal click selection
    	this.handleSelectionClick(me, oset);

    	// The selection is applied for any button; the menu is built from the clicked objects, not
    	// from the whole selection.
    	if (me.isMetaDown()) {
    		//Context menu has been activated. Invoke context menu
        	JPopupMenu popup = Actions.getContextMenu(oset);
			if(popup != null) {
			    // Show popup menu
			    popup.show(d_parentComp, me.getX(), me.getY());
			}
    	}
    }

    /** 
     * User clicked on a collection of objects
     */
    private void handleSelectionClick(MouseEvent me, Collection<Object> objects) {
		// Changes to the selection are made with updates paused
		// DO NOT RESUME UPDATES UNTIL ALL ROUTINES ARE FINISHED
		d_mediator.pauseUpdates();
		// Control-clicks extend the current selection
		if (!me.isControlDown()) {
			// Without Control, the old selection is cleared even when objects is null.
			d_mediator.getSelectionModel().clearSelection();
		}
		if (objects == null) {
			d_mediator.resumeUpdates();
			return;
		}
		
	    // Obstruction stack, used to find the composite path of a control-clicked object
		@SuppressWarnings("unchecked")
		FDSComposite stack = d_mediator.getObstructions();
		
		// Objects to select and to deselect, hashed by identity
		Set<Object> toadd = new theHashSet<Object>(new PtrHasher());
		Set<Object> torem = new theHashSet<Object>(new PtrHasher());
		
		for (Object object : objects) {
			// Skip null objects
			if (object == null) continue;
			
			// Depending on the type of mouse click, and whether any changes were done as a result
			// of previous selections, this is a yes/no flag as to whether or not this object is
			// now 'in' the selection.
			boolean addo = true;
			if (object instanceof FDSObject) {
				
				// Group selection
				if (me.isAltDown()) {
					// Move to parent composite
					FDSComposite pr = ((FDSObject)object).getParent();
					// With Alt, the parent composite is acted on instead; top-level objects stay
					// as they are.
					if (pr != null)
						object = pr;
				}

				if (me.isControlDown()) {
					// Control-clicking is no different in treatment from single-clicking,
					// if the object does not correspond to a FDS object. Otherwise, it is
					// a decomposition operation
					boolean consumed = false; // 'true' if a decomposition was performed
					FDSComposite [] desc = null;
					// Find the composite path from the obstruction stack down to the object
					desc = FDSComposite.getPath((FDSObject)object, stack);
					if (me.isAltDown()) {
						// No decomposition in this case. Treat in the same way as a normal
						// control-click
					}
					else {
						if (desc != null) {
							List theObjects = new ArrayList<Object>(objects);
							
							// Decompose from the first selected composite on the path downwards
							for (int i = 0; i < desc.length; i++) {
								// From the first selected composite on the path downward, each
								// composite on the path is deselected and its members that are off
								// the path are selected, which breaks the group up around the
								// clicked object.
								if (desc[i].isSelected() || consumed) {
									consumed = true;
									toadd.remove(desc[i]);
									torem.add(desc[i]);
									// Go through each group object in sequence, checking whether or not
									// it should be selected
									for (int a=0; a<desc[i].size(); a++) {
										FDSObject sobs = desc[i].get(a);
										if ((i < desc.length-1 && sobs != desc[i+1]) 
											|| (i == desc.length-1 && !theObjects.contains(sobs))) {
											torem.remove(sobs);
											toadd.add(sobs);
										}
									}
								}
							}
						}
					}
					// After a decomposition the clicked object ends up deselected; otherwise
					// Control toggles its current state.
					if (!consumed) 
						addo = !d_mediator.getSelectionModel().isSelected(object);
					else 
						addo = false;
				}
				else {
					addo = true;
				}
			}
			else {
				if (me.isControlDown()) {
					// Click was not on a FDS object; just treat as normal control-click
					addo = !d_mediator.getSelectionModel().isSelected(object);
				}
				else {
					addo = true;
				}
			}
			
			if (addo) {
				torem.remove(object);
				toadd.add(object);
			}
			else { // Deselect
				toadd.remove(object);
				torem.add(object);
			}
		}
		
		// The selection model is changed only here, after all decisions are made and while updates
		// are still paused.
		d_mediator.getSelectionModel().deselectAll(torem);
		d_mediator.getSelectionModel().selectAll(toadd);
		// *Now* resume updates
		d_mediator.resumeUpdates();
    }
}
