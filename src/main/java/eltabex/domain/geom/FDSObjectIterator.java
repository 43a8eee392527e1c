package eltabex.domain.geom;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * FDSObjectIterator defines a read-only iteration over an object graph
 * structure that is defined by FDSObject objects.  Iteration can be
 * <em>deep</em> (descending into composites, whose members are returned in
 * place of the composite) or <em>shallow</em>.
 * <p>
 * The returned objects can be restricted by an {@link ObjectFilter}.
 */
public class FDSObjectIterator implements Iterator<FDSObject>
{
	private static class FilteredStub {}
	/**
	 * filterObject returns this sentinel to reject an object, and it is compared by identity.
	 */
	public static final FilteredStub OBJECT_FILTERED = new FilteredStub();
	
	private FDSComposite d_comp;
	private Iterator<? extends FDSObject> d_arrIterator;
	private Object d_current;
	private int d_currIndex;
	private int d_length;
	private FDSObject d_next;
	private boolean d_deep;
	private FDSObjectIterator d_recursiveNext;
	private ObjectFilter d_filter;
	
	public FDSObjectIterator(FDSComposite comp, boolean deep)
	{ this(comp, deep, null); }
	
	/**
	 * The default filter is installed first and replaced if a filter is given. The first element
	 * is prefetched here, so hasNext() is valid at once.
	 */
	public FDSObjectIterator(FDSComposite comp, boolean deep, ObjectFilter filter)
	{
		d_filter = new DefaultObjectFilter(this);
		
		d_comp = comp;
		d_currIndex = 0;
		d_length = d_comp.size();
		d_deep = deep;
		
		if (filter != null)
			d_filter = filter;
		
		d_next = d_filter.prefetchNext();
	}
	
	public FDSObjectIterator(FDSObject[] arr, boolean deep)
	{ this(arr, deep, null); }
	
	public FDSObjectIterator(FDSObject[] arr, boolean deep, ObjectFilter filter)
	{ this(Arrays.asList(arr), deep, filter); }
	
	public FDSObjectIterator(Collection<? extends FDSObject> objs, boolean deep)
	{ this(objs, deep, null); }
	
	public FDSObjectIterator(Collection<? extends FDSObject> objs, boolean deep, ObjectFilter filter)
	{
		d_filter = new DefaultObjectFilter(this);
		
		d_arrIterator = objs.iterator();
		d_currIndex = 0;
		d_length = objs.size();
		d_deep = deep;
		
		if (filter != null)
			d_filter = filter;
		
		d_next = d_filter.prefetchNext();
	}
	
	/**
	 * If the new filter rejects the already prefetched element, that element is dropped and the
	 * next accepted one is fetched.
	 */
	public void setFilter(ObjectFilter filter)
	{
		d_filter = filter;
		
		// see if filter affects the already fetched object.  Ifso,
		// refetch object.
		if (d_next != null)
		{
			Object obj = d_filter.filterObject(d_next);
			if (obj != d_next)
				d_next = d_filter.prefetchNext();
		}
	}
	
	public ObjectFilter getFilter() { return d_filter; }
	
	public boolean hasNext()
	{ return (d_next != null); }

	/**
	 * This method is not used within the iterator itself, just made public for
	 * other iterators to be implemented on top of this iterator.
	 */
	public Object next(ObjectFilter filter)
	{
		FDSObject obj = d_next;
		d_next = filter.prefetchNext();
		return obj;
	}
	
	/**
	 * Returns null once the iterator is exhausted instead of throwing.
	 */
	public FDSObject next()
	{
		FDSObject obj = d_next;
		d_next = d_filter.prefetchNext();
		return obj;
	}

	/**
	 * Base method for returning a calling filters prefetch object, without
	 * any filtering.
	 */
	private FDSObject prefetchNext()
	{
		// No filtering happens here. AbstractObjectFilter calls this in a loop to skip rejected
		// objects.
		updateRecursion();
		
		if (d_recursiveNext != null)
			return d_recursiveNext.next();
		else {
			FDSObject next = getCurr();
			d_currIndex++;
			
			return next;
		}
	}
	
	/**
	 * In deep mode a composite is never returned itself; a nested iterator over its members takes
	 * its place. The recursive call handles an empty composite, which is dropped at once with the
	 * index moved past it.
	 */
	private void updateRecursion()
	{
		// nested composite is exhausted, move past it
		if (d_recursiveNext != null && !d_recursiveNext.hasNext()) {
			d_recursiveNext = null;
			d_currIndex += 1;
		}
		
		if (d_recursiveNext == null)
		{
			// In collection mode one element is pulled per call while not inside a composite,
			// which keeps d_current in step with d_currIndex.
			if ((d_arrIterator != null) && d_arrIterator.hasNext())
				d_current = d_arrIterator.next();
			
			FDSObject nextObj = getCurr();
			if (nextObj instanceof FDSComposite && d_deep)
			{
				// Nested iterators use the default filter, so only the outer iterator's filter is
				// applied.
				d_recursiveNext = new FDSObjectIterator((FDSComposite)nextObj, true);
				updateRecursion();
			}
		}
	}
	
	private FDSObject getCurr()
	{
		// Past the end this returns null, which ends iteration. A null element in the source also
		// ends it.
		if (d_currIndex >= d_length)
			return null;
		
		FDSObject nextObj;
		if (d_comp != null)
			nextObj = d_comp.get(d_currIndex);
		else
			nextObj = (FDSObject) d_current;
		
		return nextObj;
	}
	
	public void remove()
	{ throw new UnsupportedOperationException("FDSObjectIterator does not currently support the remove operation."); }
	
	public static class DefaultObjectFilter extends AbstractObjectFilter
	{
		public DefaultObjectFilter(FDSObjectIterator it) { super(it); }
		
		/**
		 * This filter accepts everything, so it skips the filter loop.
		 */
		public FDSObject prefetchNext()
		{ return getBaseIterator().prefetchNext(); }
		
		public Object filterObject(FDSObject obj) { return obj; }
	}
	
	public static abstract class AbstractObjectFilter implements ObjectFilter
	{
		private final FDSObjectIterator d_it;
		
		public AbstractObjectFilter(FDSObjectIterator it) { d_it = it; }
		
		protected FDSObjectIterator getBaseIterator() { return d_it; }
	
		public FDSObject prefetchNext()
		{
			Object filteredObject;
			do {
				d_it.d_next = d_it.prefetchNext();
				if (d_it.d_next == null)
					return null;
				
				filteredObject = filterObject(d_it.d_next);
			} while (filteredObject == OBJECT_FILTERED);
			
			return (FDSObject) filteredObject;
		}
	}
	
	public static interface ObjectFilter
	{
		/**
		 * Fetch the next object from the base iterators filter chain for the
		 * caller.
		 *  
		 * @return the next object that does not break the chained filters.
		 */
		public FDSObject prefetchNext();
		
		public Object filterObject(FDSObject obj);
	}
}
