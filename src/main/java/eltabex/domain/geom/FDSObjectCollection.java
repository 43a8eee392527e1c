package eltabex.domain.geom;

import java.util.Collection;
import java.util.Iterator;

/**
 * FDSObjectCollection defines a read-only view on an object graph structure
 * that is defined by FDSObject objects.  The view can be <em>deep</em>
 * (descending into composites) or <em>shallow</em>.
 * <p>
 */
public class FDSObjectCollection<T extends FDSObject> implements
	Collection<T>
{
	private final boolean d_deep;
	private final Collection<? extends FDSObject> d_objs;
	private final Class<T> d_type;
	
	/**
	 * Don't access d_size directly, use size(). This lazy loads and sets on
	 * first call.
	 */
	private int d_size = -1;
	
	public FDSObjectCollection(Collection<? extends FDSObject> objs, Class<T> type)
	{ this(objs, true, type); }
	
	public FDSObjectCollection(Collection<? extends FDSObject> objs, boolean deep, Class<T> type)
	{
		d_deep = deep;
		d_objs = objs;
		d_type = type;
	}

	/**
	 * Counts the type-filtered iteration once, deep or shallow as constructed, and caches the
	 * count. Changes to d_objs made after the first call are not counted.
	 */
	public int size()
	{
		if (d_size == -1)
		{
			d_size = 0;
			for (FDSObject obj : this)
				d_size += 1;
		}
		return d_size;
	}
	
	/**
	 * Counts the top-level entries of d_objs, including composites and objects not of type T.
	 */
	public int shallowSize() { return d_objs.size(); }

	public boolean isEmpty() { return !iterator().hasNext(); }
	
	public boolean shallowIsEmpty() { return d_objs.isEmpty(); }

	/**
	 * Matches by identity (==), follows d_deep, and does not check the element type.
	 */
	public boolean contains(Object obj)
	{ return contains(d_objs, obj, d_deep); }

	/**
	 * Deep contains is implemented by recursively testing the members of
	 * composites.
	 */
	private static boolean
		contains(Collection<? extends FDSObject> objs, Object findMe, boolean deep)
	{
		for (FDSObject obj : objs ) {
			if (obj == findMe)
				return true;
			else if (deep && obj instanceof FDSComposite) {
				FDSComposite comp = (FDSComposite) obj;
				// findMe must be an FDSObject here, or the cast throws ClassCastException.
				if (comp.contains((FDSObject) findMe))
					return true;
				
				if (contains(comp.toCollection(),findMe,deep))
					return true;
			}
		}
		
		return false;
	}

	public boolean containsAll(Collection<?> objs)
	{
		for (Object obj : objs)
			if (!contains(obj))
				return false;
		
		return true;
	}

	public Iterator<T> iterator()
	{
		return new FDSObjectTypeIterator<T>(d_objs, d_deep, d_type);
	}
	
	/**
	 * This is always deep and never filtered by type, whatever d_deep and d_type are.
	 */
	public DeepFDSObjectIterator deepIterator()
	{
		return new DeepFDSObjectIterator(d_objs);
	}
	
	public FDSObjectIterator shallowIterator()
	{ return new FDSObjectIterator(d_objs, false); }
	
	public Object[] toArray()
	{
		int n = 0;
		for (FDSObject obj : this)
			n += 1;
		return toArray(new Object[n]);
	}
	
	/**
	 * A shorter array is replaced by a new one of size() elements; in a longer one the slot after
	 * the last element is set to null.
	 */
	@SuppressWarnings("unchecked")
	public <T2> T2[] toArray(T2[] a)
	{
		if (a.length < size())
			a = (T2[]) java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), size());
		int i=0;
		for (FDSObject obj : this)
			a[i++] = (T2) obj;
		if (i < a.length)
			a[i] = null;
		
		return a;
	}

	public boolean add(T obj)
	{ throw new UnsupportedOperationException(); }

	public boolean remove(Object obj)
	{ throw new UnsupportedOperationException(); }

	public boolean addAll(Collection<? extends T> objs)
	{ throw new UnsupportedOperationException(); }

	public boolean removeAll(Collection<?> objs)
	{ throw new UnsupportedOperationException(); }

	public boolean retainAll(Collection<?> c)
	{ throw new UnsupportedOperationException(); }

	public void clear() { throw new UnsupportedOperationException(); }
}
