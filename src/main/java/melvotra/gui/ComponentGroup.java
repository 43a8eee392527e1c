package melvotra.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/***********************************************************************
	Class:     ComponentGroup<T extends Component>
	Description: Encapsulates some basic functionality on an
		arbitrary group of components.  The group has convenience
		methods to enable, disable, or set any component's visibility.
***********************************************************************/		
public class ComponentGroup<T extends Component>
{
	private final List<T> d_comps;
	
	public ComponentGroup()
	{
		d_comps = new ArrayList<T>();
	}

	/**
	 * The arguments are copied, so later changes to the passed array do not reach the group.
	 */
	public ComponentGroup(T... comps)
	{
		d_comps = new ArrayList<T>(Arrays.asList(comps));
	}

	/**
	 * Also copied; later changes to comps are not seen.
	 */
	public ComponentGroup(Collection<T> comps)
	{
		d_comps = new ArrayList<T>(comps);
	}

	public void add(T c)
	{
		d_comps.add(c);
	}

	public boolean remove(T c)
	{
		// Removes the first equal entry and returns false if there is none.
		return d_comps.remove(c);
	}

	public int getComponentCount()
	{
		return d_comps.size();
	}

	public T getComponentAt(int i)
	{
		return d_comps.get(i);
	}

	public void setEnabled(boolean state)
	{
		for (int i = 0; i < d_comps.size(); i++)
		{
			// Enabling goes through Utils.setEnabled, while visibility below is set directly on
			// each component.
			Utils.setEnabled(d_comps.get(i), state);
		}
	}

	public void setVisible(boolean state)
	{
		for (int i = 0; i < d_comps.size(); i++)
		{
			d_comps.get(i).setVisible(state);
		}
	}
}
