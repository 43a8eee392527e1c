package melvotra.gui;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class Document
{
	/**
	 * Used as a set of views: every value is the same placeholder, so a view is held at most once.
	 */
	private Hashtable d_views;
	private Object d_stupidObject;

	public Document()
	{
		d_views = new Hashtable();
		d_stupidObject = new Object();
	}

	public void addView(View v)
	{
		// Hashtable rejects null keys, so a null view is ignored.
		if(v == null)
		{
			return;
		}
		d_views.put(v,d_stupidObject);
	}

	public void removeView(View v)
	{
		d_views.remove(v);
	}

	/****************************************************
		Method: updateViews
		Description: calls update on all views.
	*****************************************************/
	public void updateViews()
	{
		// No view equals null, so every view is updated. The order follows the hash table, not the
		// order of adding.
		updateViews(null);
	}

	/****************************************************
		Method: updateViews
		Description: Call update on each view other than
			the caller.
	*****************************************************/
	public void updateViews(View caller)
	{
		Enumeration views = d_views.keys();
		while(views.hasMoreElements())
		{
			View current = (View)(views.nextElement());
			if(current != caller)
			{
				current.update(this);
			}
		}
	}
}
