/*
 * Stores managed objects in a HashMap under a key that the subclass derives from each object,
 * computed when the object is added. If an object's key changes later, it stays under the old key,
 * and getOutOfSync and synchronize detect and repair that. add refuses a key that is already
 * present. remove acts only when the stored object is the very instance passed. Tasks are built on
 * APyroManAddTask and APyroManReplaceTask, with hooks back into these methods.
 */
package eltabex.domain.managers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import eltabex.domain.IPyroObject;
import eltabex.domain.tasks.APyroManAddTask;
import eltabex.domain.tasks.APyroManReplaceTask;

import melvotra.util.EmptyTask;
import melvotra.util.Task;

/**
 * Basic manager which uses a hash map as its underlying
 * data structure and defines some utilities for operating
 * on task-supported operations.
 */
public abstract class APyroMap <K, T extends IPyroObject>
    extends APyroManager<T>
{
	static final long serialVersionUID = 1L;

    /**
     * Holds at most one object per key.
     */
    private Map<K, T> d_map = new HashMap<K, T>();
    private boolean d_shallowClone;

    protected abstract K getKey (T obj);

    public APyroMap (boolean shallowClone)
    {
        d_shallowClone = shallowClone;
    }

    public List<T> getOutOfSync ()
    {
        List<T> outOfSync = new ArrayList<T>();
        for (IPyroObject o : this)
        {
            @SuppressWarnings("unchecked")
			T obj = (T) o;
			K key = getKey (obj);
            // An object counts as out of sync when its current key is not present in the map.
            if (! getMap().containsKey (key))
                outOfSync.add (obj);
        }
        return outOfSync;
    }

    /** Rebuilds the map so that every object is stored under its
     current key. Returns the objects which were stored under
     an outdated key. */
    public List<T> synchronize ()
    {
        List<T> outOfSync = getOutOfSync();
        // When nothing is stale, the map is left untouched and an immutable empty list is
        // returned.
        if (outOfSync.isEmpty())
            return Collections.emptyList();

        ArrayList<T> objs = new ArrayList<T> (d_map.values());
        d_map.clear();

        // Every value is re-put under its current key. If two objects now produce the same key,
        // the one iterated later replaces the earlier, which drops out of the map.
        for (T obj : objs)
        {
            K key = this.getKey (obj);
            d_map.put (key, obj);
        }

        return outOfSync;
    }

    protected Map<K, T> getMap ()
    {
        return d_map;
    }

    public T get (Object key)
    {
        return d_map.get (key);
    }

    public T getExisting (T obj)
    {
        return d_map.get (getKey (obj));
    }

    public Object clone ()
    {
        try
        {
            @SuppressWarnings("unchecked")
			APyroMap<K,T> c = (APyroMap<K,T>)super.clone();
            // super.clone copies the reference to d_map, so the copy gets its own map here to
            // avoid sharing storage with this one.
            c.d_map = new HashMap<K, T>();
            if (d_shallowClone)
            {
                for (T obj : d_map.values())
                    c.d_map.put (getKey(obj), obj);
            }
            else
            {
                // In a deep clone each object is cloned and stored under the key of its clone.
                for (T obj: d_map.values())
                {
                    @SuppressWarnings("unchecked")
					T cObj = (T)obj.clone();
                    c.d_map.put (getKey(cObj), cObj);
                }
            }

            return c;
        }
        catch (Throwable thrown)
        {
            // Any failure, including CloneNotSupportedException, is rethrown as it is without
            // being declared.
            throw rethrow (thrown);
        }
    }

    public String toString ()
    {
        StringBuffer buf = new StringBuffer("[");
        buf.append(getClass().getName());
        buf.append(": {");
        for (Object key: d_map.keySet())
        {
            buf.append (key);
            buf.append (", ");
        }
        // The trailing comma and space are trimmed only when something was appended. Keys a and b
        // give "[ClassName: {a, b}]", and an empty map gives "[ClassName: {}]".
        if (this.size() > 0)
        {
            buf.deleteCharAt(buf.length()-1);
            buf.deleteCharAt(buf.length()-1);
        }
        buf.append("}]");
        return buf.toString();
    }

    protected boolean add (T obj)
    {
        final K key = getKey (obj);
        // A second object with the same key is refused, and no event fires.
        if (d_map.containsKey (key))
            return false;

        d_map.put(key, obj);
        return super.add (obj);
    }

    protected boolean remove (T obj)
    {
        final K key = getKey (obj);
        T orig = d_map.get(key);
        // Identity check: an object that only shares the key with the stored one is not removed.
        if (orig != obj)
            return false;

        d_map.remove(key);
        return super.remove (obj);
    }

    public int size ()
    {
        return d_map.size();
    }

    public Iterator<T> iterator()
    {
        return d_map.values().iterator();
    }

    public Task taskAddAll (final Collection<? extends T> objs)
    {
        // The add task gets this map's add and remove as its hooks.
        return new APyroManAddTask<T> (this, objs)
        {
            protected boolean add (T obj)
            {
                return APyroMap.this.add(obj);
            }
            protected boolean remove (T obj)
            {
                return APyroMap.this.remove(obj);
            }
        };
    }

    public Task taskRemoveAll (
        List<? extends T> objs, List<? extends T> replacements)
    {
        if (objs.isEmpty ())
            return new EmptyTask ();

        // The replace task's hooks go through add and remove, so key checks and events apply on
        // both run and undo.
        return new APyroManReplaceTask<T> (
            this, objs, replacements)
        {
            protected boolean add (T obj)
            {
                return APyroMap.this.add (obj);
            }
            protected boolean remove (T obj)
            {
                return APyroMap.this.remove (obj);
            }
        };
    }

    public String describeObject (T obj)
    {
        return getKey(obj).toString();
    }

    /** Rethrows any throwable without having to declare it. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow (Throwable thrown) throws E
    {
        // Because the cast to E is unchecked and erased, any Throwable, checked or not, is
        // rethrown without a throws clause. The RuntimeException return type lets callers write
        // throw rethrow(t).
        throw (E) thrown;
    }
}
