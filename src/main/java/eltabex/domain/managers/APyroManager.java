/*
 * Common base for the managers. Subclasses update their own storage and then call the add and
 * remove methods here, which set or clear each object's domain and fire the matching events. The
 * task helpers reduce single-object and clear operations to the subclass's taskAddAll and
 * taskRemoveAll. Filtered and sorted views are built on toCollection.
 */
package eltabex.domain.managers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.APyroObject;
import eltabex.domain.IPyroObject;
import eltabex.domain.PyroCollection;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDependent;

import melvotra.util.FilteredCollection;
import melvotra.util.Task;
import melvotra.util.theUtil;

/**
 * Implements the observer support functions
 * or forward abstract calls to the 
 * underlying observer class.
 */
public abstract class APyroManager <V extends IPyroObject>
	extends APyroObject
	implements
	IPyroManager<V>
    , IDependent
{
	static final long serialVersionUID = 1L;

	public APyroManager (
	)
	{
	}

	/**
	 * Set the parent domain. This will also update the domain of 
	 * all of its children.
	 */
	public void setDomain(PyroMod domain)
	{
		super.setDomain(domain);
		// Each managed object takes the same domain as its manager.
		for (IPyroObject obj : this)
		{
			obj.setDomain(domain);
		}
	}

    /**
     * Forward the event to any observers.
     */
	protected boolean add (V obj)
    {
        obj.setDomain(getDomain());
        addedEvt (obj);
        return true;
    }

	protected boolean addAll (Collection<? extends V> objs)

    {
    	// Updates are paused so the batch fires one grouped added event rather than one per
    	// object.
    	pauseUpdates();
		for (IPyroObject obj : objs)
		{
			obj.setDomain(getDomain());
		}
    	addedEvt(objs);
    	resumeUpdates();
    	return true;
    }

	protected boolean remove (V obj)
    {
        // A removed object is detached from the domain before the removal event fires.
        obj.setDomain (null);
        removedEvt (obj);
        return true;
    }

	protected boolean removeAll (Collection<? extends V> objs)

    {
    	pauseUpdates();
		for (IPyroObject obj : objs)
		{
			obj.setDomain(null);
		}
    	removedEvt (objs);
    	resumeUpdates();
    	return true;
    }
    
    public Task taskAdd (final V obj)
    {
    	// Subclasses such as APyroList override this with a single-object task. Otherwise a
    	// one-element list is passed to taskAddAll.
    	return taskAddAll (Arrays.asList (obj));
    }

    public Task taskRemove (final V obj, final V replacement)
    {
    	assert obj != null;
    	return taskRemoveAll (
                Arrays.asList (obj),
                replacement == null ? null : Arrays.asList (replacement));
    }
    
    /** Creates a task to remove all members of this object. */
    public Task taskClear ()
    {
    	// The members are copied into a new list first, so the removal task does not iterate a
    	// view of the manager while it shrinks it. A null replacement list means removal without
    	// replacements.
    	return taskRemoveAll (new ArrayList<V> (toCollection()), null);
    }

    @SuppressWarnings("unchecked")
	public Collection<? extends V> toCollection ()
    {
    	return new PyroCollection (this);
    }

	@SuppressWarnings("unchecked")
	public Collection<V> sortByName ()
    {
        return theUtil.sort (new MgrNameSorter (this), toCollection());
    }

    public <T> Collection<T> toCollection (Class<T> cls)
    {
        // Returns a view holding only members that are instances of cls. No copy is made.
        return new FilteredCollection<T> (toCollection(), cls);
    }

    public <T extends V> IPyroManager<T> toManager (Class<T> cls)
    {
        return new PyroFilterManager<T> (this, cls);
    }

    public void takeDepSnapshot (DepSnapshot snap)
    {
        // The snapshot is taken over the manager's current members.
        snap.take (toCollection());
    }
}
