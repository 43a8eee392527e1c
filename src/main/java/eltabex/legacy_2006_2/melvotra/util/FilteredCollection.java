/*
 * Presents the elements of another collection that pass a filter, either a given IObjectFilter or
 * a TypeFilter built from a class. Iteration goes through a FilteredIterator over the source, and
 * size() counts by iterating once.
 */
package eltabex.legacy_2006_2.melvotra.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public class FilteredCollection<T> extends AbstractCollection<T> {
	private final Collection<?> d_objs;
	private IObjectFilter<T> d_filter;
	private int d_size = -1;
	
	public FilteredCollection(Collection<?> coll, IObjectFilter<T> filter) {
		d_objs   = coll;
		d_filter = filter;
	} 
	
	@SuppressWarnings("unchecked")
	public FilteredCollection(Collection<?> objs, Class<T> filterType) {
		d_objs   = objs;
		d_filter = new TypeFilter<T>(filterType);
	}
	
	@Override
	public Iterator<T> iterator() {
		return new FilteredIterator<T>(d_objs, d_filter);
	}

	@Override
	public int size() {
		// -1 means not yet counted. Once the count is set, later calls return it without
		// rescanning the source.
		if (this.d_size == -1) {
			int ct = 0;
			for (@SuppressWarnings("unused") T t: this) {
				ct++;
			}
			this.d_size = ct;
		}
		return this.d_size;
	}

}
