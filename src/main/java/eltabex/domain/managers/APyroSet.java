/*
 * Keeps managed objects in a Set built by createSet, a theHashSet with a PtrHasher unless
 * overridden. getExisting always returns null here, so the duplicate checks in add and addAll
 * never reject. canMakeUnique always returns true and taskMakeUnique returns an EmptyTask. Add and
 * replace tasks reuse the shared task classes with hooks into this set's add and remove.
 */
package eltabex.domain.managers;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.APyroManAddTask;
import eltabex.domain.tasks.APyroManReplaceTask;

import melvotra.util.EmptyTask;
import melvotra.util.PtrHasher;
import melvotra.util.Task;
import melvotra.util.theHashSet;

public abstract class APyroSet <T extends IPyroObject>
    extends APyroManager<T>
{
    static final long serialVersionUID = 1L;

    /**
     * This field is filled from the constructor through createSet. An override of createSet
     * therefore runs before the subclass's own fields are initialized and must not rely on them.
     */
    private Set<T> d_objs;


    /** Creates a set. Override this method if some other behavior is required. */
    protected Set<T> createSet ()
    {
        return new theHashSet<T>(new PtrHasher());
    }

    public APyroSet ()
    {
        d_objs = createSet();
    }

    /**
     * Always null, so every getExisting test in this class passes unless a subclass overrides this
     * method.
     */
    public T getExisting (T c)
    {
        // Could call contains (c) here if you already know that the hash
        // set in use implements a proper hash for all objects
        // in the set.

        // If you don't know if that is true, you'll have to
        // iterate anyhow. So just return null.
        return null;
    }

    public boolean canMakeUnique (T obj)
    {
        return true;
    }

    public Task taskMakeUnique (T obj)
    {
        return new EmptyTask ();
    }

    public int size ()
    {
        return d_objs.size();
    }

    public Iterator<T> iterator()
    {
        return d_objs.iterator();
    }

    protected boolean add (T obj)
    {
        if (getExisting(obj) != null)
            return false;

        d_objs.add (obj);
        return super.add (obj);
    }

    protected boolean addAll (Collection<? extends T> objs)
    {
        for (IPyroObject obj : objs)
        {
            if (getExisting((T)obj) != null)
                return false;
        }
        d_objs.addAll (objs);
        return super.addAll (objs);
    }

    protected boolean remove (T obj)
    {
        // The removal event fires only when the set actually held the object.
        if (! d_objs.remove(obj))
            return false;

        return super.remove (obj);
    }

    protected boolean removeAll (Collection<? extends T> objs)
    {
        // The set's result is ignored, so removal events fire for every object given, whether or
        // not it was present.
        d_objs.removeAll (objs);
        return super.removeAll (objs);
    }

    public Task taskAddAll (final Collection<? extends T> objs)
    {
        return new APyroManAddTask<T> (this, objs)
        {
            protected boolean add (T obj)
            {
                return APyroSet.this.add (obj);
            }
            protected boolean remove (T obj)
            {
                return APyroSet.this.remove (obj);
            }
        };
    }

    public Task taskRemoveAll (
        List<? extends T> objs, List<? extends T> replacements)
    {
        // An empty request gives an EmptyTask, so no replace task runs.
        if (objs.isEmpty ())
            return new EmptyTask ();

        return new APyroManReplaceTask<T> (
            this, objs, replacements)
        {
            protected boolean add (T obj)
            {
                return APyroSet.this.add (obj);
            }
            protected boolean remove (T obj)
            {
                return APyroSet.this.remove (obj);
            }
        };
    }
}
