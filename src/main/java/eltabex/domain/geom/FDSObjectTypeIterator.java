/*
 * Yields only the objects of one class from a plain or deep FDSObjectIterator walk. It does this
 * by installing a type filter on the wrapped iterator. The filter's prefetch loop skips any object
 * it marks as filtered, so hasNext and next simply forward to the wrapped iterator.
 */
package eltabex.domain.geom;

import java.util.Collection;
import java.util.Iterator;

/**
 * FDSObjectTypeIterator wraps an <code>FDSObjectIterator</code> and only
 * returns objects that match the given type.
 * <p>
 */
public class FDSObjectTypeIterator<T extends FDSObject>
	implements Iterator<T>
{
	private final FDSObjectIterator d_it;
	
	public FDSObjectTypeIterator(FDSComposite comp, boolean deep, Class<T> type)
	{
		d_it = new FDSObjectIterator(comp, deep);
		initFilter(type);
	}
	
	public FDSObjectTypeIterator(FDSObject[] objs, boolean deep, Class<T> type)
	{
		d_it = new FDSObjectIterator(objs, deep);
		initFilter(type);
	}
	
	public FDSObjectTypeIterator(Collection<? extends FDSObject> objs, boolean deep, Class<T> type)
	{
		d_it = new FDSObjectIterator(objs, deep);
		initFilter(type);
	}
	
	
	@SuppressWarnings("unchecked")
	private void initFilter(Class<T> type)
	{
		// All objects are FDSObjects, so this case skips the isInstance test and uses the default
		// pass-through filter. It is still a TypeFilter, so the cast in next() holds.
		if (type.equals(FDSObject.class)) {
			Class<FDSObject> fdsObjType = (Class<FDSObject>)type;
			// setFilter runs after the iterator has already prefetched one object with its default
			// filter. It fetches again if that object fails the new filter.
			d_it.setFilter(new FDSObjectTypeFilter<FDSObject>(d_it, fdsObjType));
		} else {
			d_it.setFilter(new TypeFilter<T>(d_it, type));
		}
	}
	
	public boolean hasNext() { return d_it.hasNext(); }
	
	@SuppressWarnings("unchecked")
	public T next() { return ((TypeFilter<T>)d_it.getFilter()).d_type.cast(d_it.next()); }
	
	public void remove() { throw new UnsupportedOperationException(); }
	
	private static class FDSObjectTypeFilter<TT extends FDSObject>
		extends TypeFilter<TT>
	{
		private final FDSObjectIterator.AbstractObjectFilter d_defObjFilter;
		
		public FDSObjectTypeFilter(FDSObjectIterator it, Class<TT> type)
		{
			super(it, type);
			d_defObjFilter = new FDSObjectIterator.DefaultObjectFilter(it);
		}
		
		public FDSObject prefetchNext()
		{ return d_defObjFilter.prefetchNext(); }
		
		public Object filterObject(FDSObject obj)
		{ return d_defObjFilter.filterObject(obj); }
	}
	
	private static class TypeFilter<TT extends FDSObject>
		extends FDSObjectIterator.AbstractObjectFilter
	{
		private Class<TT> d_type;
		
		public TypeFilter(FDSObjectIterator it, Class<TT> type)
		{
			super(it);
			d_type = type;
		}
		
		public Object filterObject(FDSObject obj)
		{
			// Returning the OBJECT_FILTERED marker makes the prefetch loop skip this object and
			// fetch the next one.
			if (d_type.isInstance(obj))
				return obj;
			else
				return FDSObjectIterator.OBJECT_FILTERED;
		}
	}
}
