/*
 * Presents the objects under one root composite as a typed manager, restricted to instances of a
 * given class and optionally descending into nested composites. Iteration, size and array
 * conversion all walk the tree anew through a type-filtering iterator. Adding, describing and
 * making unique are passed straight to the root. Removal is queued as a composite task that asks
 * each object's own parent to remove it.
 */
package eltabex.domain.geom;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.managers.APyroManager;

import melvotra.util.CompositeTask;
import melvotra.util.Task;

/**
 * Warning! Don't try to use this class as a java collection.
 */
public class FDSObjectManager<T extends FDSObject> extends APyroManager<T>
{
	static final long serialVersionUID = 1L;
	
	private boolean d_deep;
	private final FDSComposite d_root;
	private final Class<T> d_type;
	
	public FDSObjectManager(FDSComposite root, boolean deep, Class<T> type)
	{
		d_root = root;
		d_deep = deep;
		d_type = type;
	}
	
	public boolean contains(T obj)
	{ return contains(d_root, obj, d_deep); }
	
	private static boolean
		contains(FDSComposite root, FDSObject findMe, boolean deep)
	{
		// A direct member of root is found first. Only when deep is set are nested composites
		// searched recursively, at any depth.
		if (root.contains(findMe))
			return true;
		
		if (deep)
		{
			for (FDSObject obj : root.toCollection())
			{
				if (obj instanceof FDSComposite)
				{
					FDSComposite comp = (FDSComposite) obj;
					if (contains(comp, findMe, deep))
						return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * There is no lookup of existing objects, so callers always get null.
	 */
	public T getExisting(T obj)
	{
		// no lookup of existing objects; always null
		return null;
	}
	
	public FDSComposite getRoot() { return d_root; }
	
	public int size()
	{
		// Counted by a full walk on every call, so the cost grows with the size of the tree and
		// nothing is cached.
		int size = 0;
		for (@SuppressWarnings("unused") FDSObject obj : this)
			size += 1;
		
		return size;
	}
	
	@SuppressWarnings("unchecked")
	public T[] toArray()
	{
		// The array is created with d_type as its runtime component type, so it can be returned as
		// T[]. The cast to FDSObject[] holds because T extends FDSObject.
		FDSObject[] objs = (FDSObject[]) Array.newInstance(d_type, size());
		T[] retval = (T[]) objs;
		return toArray(retval);
	}
	
	@SuppressWarnings("unchecked")
	public T[] toArray(T[] objs)
	{
		// Fills from index 0 in iteration order with no length check, so objs must hold at least
		// size() elements.
		int i=0;
		for (FDSObject obj : this)
			objs[i++] = (T)obj;
		
		return objs;
	}
	
	public Iterator<T> iterator()
	{ return new FDSObjectTypeIterator<T>(d_root, d_deep, d_type); }

	@Override
	public boolean canMakeUnique(T obj)
	{
		return d_root.canMakeUnique(obj);
	}
	
	@Override
	public String describeObject(T obj) { return d_root.describeObject(obj); }

	@Override
	public Task taskAdd(T obj) { return d_root.taskAdd(obj); }
	
	@Override
	public Task taskAddAll(Collection<? extends T> objs)
	{ return d_root.taskAddAll(objs); }
	
	@Override
	public Task taskMakeUnique(T obj)
	{ return d_root.taskMakeUnique(obj); }
	
	@Override
	public void setDomain(PyroMod domain) { d_root.setDomain(domain); }
	
	@Override
	public PyroMod getDomain() { return d_root.getDomain(); }
	
	@Override
	public Task taskRemove(T obj, T replacement)
	{ return taskRemoveAll(Arrays.asList(obj), Arrays.asList(replacement)); }

	@Override
	public Task taskRemoveAll(final List<? extends T> objs, final List<? extends T> replacements)
	{
		return new CompositeTask<PyroMod>(d_root.getDomain())
		{
			@Override
			protected void queueBeginRuntimeTasks()
			{
				// Objects without a parent are skipped. Replacements are paired with objects by
				// position.
				if (replacements == null) {
					for (FDSObject obj : objs) {
						FDSComposite parent = obj.getParent();
						if (parent != null)
							addTask(parent.taskRemove(obj, null));
					}
				}
				else {
					assert(replacements.size() == objs.size());
					Iterator<? extends T> replacementIt = replacements.iterator();
					FDSObject replacement;
					
					for (FDSObject obj : objs)
					{
						replacement = replacementIt.next();
						FDSComposite parent = obj.getParent();
						if (parent != null)
							addTask(parent.taskRemove(obj, replacement));
					}
				}
			}
		};
	}
}
