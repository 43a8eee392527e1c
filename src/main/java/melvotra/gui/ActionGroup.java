/*
 * Keeps at most one MutuallyExclusiveAction in the group selected. add and remove register and
 * unregister the group as a property change listener on each action, keeping that in step with the
 * set. When any member reports a change to true, every other member is set unselected.
 */
package melvotra.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Set;

import melvotra.util.PtrHasher;
import melvotra.util.theHashSet;

public class ActionGroup implements PropertyChangeListener
{
	private final Set<MutuallyExclusiveAction> d_actions;

	public ActionGroup()
	{
		d_actions = new theHashSet<MutuallyExclusiveAction>(new PtrHasher());
	}

	public void add(MutuallyExclusiveAction a)
	{
		d_actions.add(a);
		a.addPropertyChangeListener(this);
	}

	public void remove(MutuallyExclusiveAction a)
	{
		a.removePropertyChangeListener(this);
		d_actions.remove(a);
	}

	/***************************************************************
		Method: propertyChange
		Description: Listens for changes in the 'selected' property
			of MutuallyExclusiveAction instances.
	****************************************************************/		
	@Override
	public void propertyChange(PropertyChangeEvent e)
	{
		// Only a true new value triggers the loop, so an event carrying false, such as one a
		// deselection may raise, leaves the group untouched.
		if (((Boolean)e.getNewValue()).booleanValue())
		{
			MutuallyExclusiveAction caller = (MutuallyExclusiveAction)e.getSource();
			Iterator<MutuallyExclusiveAction> i = d_actions.iterator();
			while (i.hasNext())
			{
				MutuallyExclusiveAction a = i.next();
				if (a != caller) a.setSelected(false);
			}		
		}
	}
}
