/*
 * Keeps managed objects in insertion order in an ArrayList. For large lists it builds, on demand,
 * a cache from object to position, and every mutation discards that cache. Each add and remove
 * first changes the list and then calls APyroManager to set or clear the domain and fire the
 * event. The task methods wrap these operations with undo steps. The reorder task keeps two
 * positions and swaps them on each run, so undo is the same step as run.
 */
package eltabex.domain.managers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.AOrdPyroManReplaceTask;

import melvotra.util.ATask;
import melvotra.util.EmptyTask;
import melvotra.util.PtrHasher;
import melvotra.util.Task;
import melvotra.util.theHashMap;

public abstract class APyroList <T extends IPyroObject>
	extends APyroManager<T>
	implements IOrderedPyroManager<T>
{
	static final long serialVersionUID = 1L;

    private final List<T> d_list;
    /**
     * Maps each element to its current index using a PtrHasher. Null means it has not been built
     * or was invalidated, and the next lookup rebuilds it. It is transient, so it is not
     * serialized.
     */
    private transient Map<T, Integer> d_indexCache = null;
    /**
     * When set, canAdd rejects any object equal to one already held. Otherwise it rejects only the
     * very same object.
     */
    private boolean d_uniqueElementsOnly;
    /**
     * The cache is built only once the list has at least this many elements, 32 unless the
     * three-argument constructor sets it.
     */
    private int d_cacheThreshold = 32;
    private boolean d_cacheData = true;

    public APyroList()
    {
        d_list = new ArrayList<T>();
    }

    public APyroList(boolean uniqueElementsOnly)
    {
        this();
        d_uniqueElementsOnly = uniqueElementsOnly;
    }

    public APyroList(boolean uniqueElementsOnly, boolean cacheData, int cacheThreshold)
    {
        this(uniqueElementsOnly);
        d_cacheData = cacheData;
        d_cacheThreshold = cacheThreshold;
    }

    protected void invalidateIndexCache()
    {
        d_indexCache = null;
    }

    @SuppressWarnings("unchecked")
	private Map<T, Integer> getIndexCache()
    {
        // With the default threshold, a 31-element list is searched linearly on every lookup. Once
        // it reaches 32, one pass fills the map with positions 0 to 31, and later lookups are map
        // reads until the next mutation.
        if (d_indexCache == null
            && d_cacheData
            && d_list.size() >= d_cacheThreshold)
        {
            d_indexCache = new theHashMap<T, Integer>(new PtrHasher());
            int ix = 0;
            for (IPyroObject obj : d_list)
                d_indexCache.put((T)obj, ix++);
        }

        return d_indexCache;
    }

    /** Same as indexOfExact. */
    public int indexOf (T obj)
    {
        return indexOfExact (obj);
    }

    public int indexOfEquiv (T obj)
    {
        for (int ix = 0; ix < d_list.size(); ++ix)
        {
            if (d_list.get(ix).equals (obj))
                return ix;
        }
        return -1;
    }

    /**
     * Compares by reference (==), not equals. The cache path and the linear scan therefore have to
     * agree with how PtrHasher keys the cache.
     */
    public int indexOfExact (T obj)
    {
        Map<T, Integer> cache = getIndexCache();
        if (cache != null)
        {
            Integer ix = cache.get(obj);
            return ix == null ? -1 : ix;
        }

        for (int ix = 0; ix < d_list.size(); ++ix)
        {
            if (obj == d_list.get(ix))
                return ix;
        }
        return -1;
    }

    public T get (Integer index)
    {
        // An out-of-range index gives null rather than an exception.
        if (index < 0 || index >= d_list.size())
            return null;

        return d_list.get(index);
    }

    public T getExisting (T obj)
    {
        int ix = indexOfEquiv(obj);
        if (ix == -1)
            return null;
        else
            return d_list.get(ix);
    }

    public boolean contains (T obj)
    {
        return indexOfExact(obj) >= 0;
    }

    public int size()
    {
        return d_list.size();
    }

    protected boolean add (T obj)
    {
        return add (obj, d_list.size());
    }

    protected boolean add (T obj, int index)
    {
        if (!canAdd (obj))
            return false;

        // The index must lie in 0..size, or ArrayList throws before any event. The cache is
        // dropped because every element after the index shifts by one.
        d_list.add(index, obj);
        invalidateIndexCache();
        return super.add (obj);
    }

    protected boolean addAll (Collection<? extends T> objs)
    {
        return addAll (objs, d_list.size());
    }

    protected boolean addAll (Collection<? extends T> objs, int index)
    {
        // Every object is checked before anything is inserted, so one rejected object makes the
        // whole call return false with the list unchanged.
        for (IPyroObject obj : objs)
        {
            if (!canAdd ((T)obj))
                return false;
        }

        d_list.addAll (index, objs);
        invalidateIndexCache();
        return super.addAll (objs);
    }

    public boolean canAdd (T obj)
    {
        // In unique mode the test goes through indexOfEquiv, a linear equals scan. In the other
        // mode it goes through contains, an exact lookup that can use the cache.
        if (d_uniqueElementsOnly)
        {
            if (getExisting(obj) != null)
                return false;
        }
        else
        {
            if (contains(obj))
                return false;
        }

        return true;
    }

    protected boolean remove (T obj)
    {
        return remove (indexOfExact(obj));
    }

    protected boolean remove (int ix)
    {
        // An out-of-range index, including the -1 that remove(T) passes for an absent object,
        // returns false without firing a removal event.
        if (ix < 0 || ix >= d_list.size())
            return false;

        T obj = d_list.get(ix);
        d_list.remove(ix);
        invalidateIndexCache();
        return super.remove (obj);
    }

    public Iterator<T> iterator()
    {
        return d_list.iterator();
    }

    public Task taskAdd (final T obj)
    {
        return new ATask(true)
        {
            private boolean d_added;
            public void run()
            {
                int before = APyroList.this.size();
                APyroList.this.add (obj);
                // d_added records whether run really inserted the object, since canAdd can refuse
                // it. Undo then removes only what this task added.
                d_added = APyroList.this.size() != before;
            }
            public void undo()
            {
                if (d_added)
                    APyroList.this.remove (obj);
            }
        };
    }

    public Task taskAdd (final T obj, final int ix)
    {
        return new ATask(true)
        {
            private boolean d_added;
            public void run()
            {
                int before = APyroList.this.size();
                APyroList.this.add (obj, ix);
                d_added = APyroList.this.size() != before;
            }
            public void undo()
            {
                if (d_added)
                    APyroList.this.remove (obj);
            }
        };
    }

    public Task taskAddAll (final Collection<? extends T> objs)
    {
        return new ATask(true)
        {
            private boolean d_added;
            public void run()
            {
                int before = APyroList.this.size();
                APyroList.this.addAll (objs);
                d_added = APyroList.this.size() != before;
            }
            public void undo()
            {
                if (!d_added)
                    return;
            	// The removals are wrapped in pauseUpdates and resumeUpdates so that undoing a
            	// batch is grouped rather than handled as separate updates.
            	APyroList.this.pauseUpdates();
                for (T obj : objs)
                    APyroList.this.remove (obj);
                APyroList.this.resumeUpdates();
            }
        };
    }

    public Task taskAddAll (final Collection<? extends T> objs, final int ix)
    {
        return new ATask(true)
        {
            private boolean d_added;
            public void run()
            {
                int before = APyroList.this.size();
                APyroList.this.addAll (objs, ix);
                d_added = APyroList.this.size() != before;
            }
            public void undo()
            {
                if (!d_added)
                    return;
            	APyroList.this.pauseUpdates();
                for (T obj : objs)
                    APyroList.this.remove (obj);
                APyroList.this.resumeUpdates();
            }
        };
    }

    public Task taskRemoveAll (
        List<? extends T> objs, List<? extends T> replacements)
    {
        if (objs.isEmpty ())
            return new EmptyTask ();

        // The ordered replace task receives index-based hooks so it can put removed objects back
        // at their old positions on undo.
        return new AOrdPyroManReplaceTask<T> (
            this, objs, replacements)
        {
            public void add (T obj, int ix)
            {
                APyroList.this.add (obj, ix);
            }
            public void remove (int ix)
            {
                APyroList.this.remove (ix);
            }
        };
    }

    public Task taskReorder (final T obj, final int ix)
    {
        return new ReorderTask<T> (this, obj, ix);
    }

    /**
     * Moves one object to a new index. run removes it from d_lastIx, reinserts it at d_nextIx,
     * then swaps the two fields. For example, an object at 2 with ix 5 ends at 5 with last=5 and
     * next=2, and undo, which calls run again, moves it back to 2.
     */
    private static class ReorderTask <T extends IPyroObject>
        extends ATask
    {
        private final APyroList<T> d_list;
        private final T d_obj;
        private int d_nextIx;
        private int d_lastIx;

        /* Reorder so that, when 'ix' == the index of obj after the
           task is completed. */
        public ReorderTask (APyroList<T> list, T obj, int ix)
        {
            super(0,true);

            d_list = list;
            d_obj = obj;
            d_nextIx = ix;
            // The starting index is captured here, so the list must not change between building
            // and running the task. The assert in run checks this.
            d_lastIx = d_list.indexOf(obj);
        }

        public void undo ()
        {
            run();
        }

        public void run ()
        {
            assert d_list.get(d_lastIx) == d_obj;

            d_list.remove (d_obj);
            // The index applies to the list after the object has been taken out. Remove and add
            // fire their own removed and added events before the order-changed event.
            d_list.add (d_obj, d_nextIx);

            int t = d_lastIx;
            d_lastIx = d_nextIx;
            d_nextIx = t;

            d_list.changedEvt (PyroMod.EVT_ORDER_CHANGED);
        }
    }
}
