/*
 * Presents the members of another manager that are instances of a given class, without holding any
 * objects of its own. Queries, tasks and domain access are passed to the wrapped manager, and
 * iteration and toCollection filter its collection by type.
 */
package eltabex.domain.managers;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;

import melvotra.util.FilteredCollection;
import melvotra.util.FilteredIterator;
import melvotra.util.Task;

public class PyroFilterManager <T extends IPyroObject>
    extends APyroManager<T>
{
    static final long serialVersionUID = 1L;

    private final IPyroManager<? super T> d_mgr;

    private final Class<T> d_type;

    public PyroFilterManager (IPyroManager<? super T> mgr, Class<T> cls)
    {
        d_mgr = mgr;
        d_type = cls;
    }

    public boolean canMakeUnique (T obj)
    {
        return d_mgr.canMakeUnique(obj);
    }

    public Task taskMakeUnique (T obj)
    {
        return d_mgr.taskMakeUnique(obj);
    }

    public String describeObject (T obj)
    {
        return d_mgr.describeObject (obj);
    }

    public T getExisting (T obj)
    {
        // The cast is unchecked, so the result is whatever the wrapped manager finds.
        return (T)d_mgr.getExisting (obj);
    }

    public int size ()
    {
        // Counts by iterating the filtered view, so each call walks the wrapped manager's whole
        // collection.
        int nItems = 0;
        for (@SuppressWarnings("unused") IPyroObject obj : this.toCollection())
            ++nItems;

        return nItems;
    }

    public Task taskAdd (T obj)
    {
        // Tasks act on the wrapped manager, so any object it accepts is added, even one that is
        // not of d_type.
        return d_mgr.taskAdd (obj);
    }

    public Task taskAddAll (Collection<? extends T> objs)
    {
        return d_mgr.taskAddAll (objs);
    }

    public Task taskRemove (T obj, T replacement)
    {
        return d_mgr.taskRemove (obj, replacement);
    }

    public Task taskRemoveAll (
        List<? extends T> objs, List<? extends T> replacements)
    {
        return d_mgr.taskRemoveAll (objs, replacements);
    }

    public Collection<? extends T> toCollection ()
    {
        return new FilteredCollection<T> (d_mgr.toCollection(), d_type);
    }

    public Iterator<T> iterator ()
    {
        return new FilteredIterator<T> (d_mgr.toCollection(), d_type);
    }

    public PyroMod getDomain ()
    {
        return d_mgr.getDomain();
    }

    public void setDomain (PyroMod domain)
    {
        // The domain belongs to the wrapped manager, and this view only forwards it.
        d_mgr.setDomain (domain);
    }

}
