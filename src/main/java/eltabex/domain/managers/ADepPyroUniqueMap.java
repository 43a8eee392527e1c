/*
 * Gives a name-keyed unique map a removal task built from APyroManReplaceDepOnTask. That task's
 * add and remove hooks are routed to this map's own add and remove, which update the name map and
 * then fire the manager events.
 */
package eltabex.domain.managers;

import java.util.List;

import eltabex.domain.INamed;
import eltabex.domain.dependencies.APyroManReplaceDepOnTask;

import melvotra.util.EmptyTask;
import melvotra.util.Task;

/** A unique map which replaces dependencies on objects
    which have been removed with dependencies on other objects. */
public abstract class ADepPyroUniqueMap <T extends INamed>
    extends APyroUniqueMap<T>
{
    static final long serialVersionUID = 1L;

    public ADepPyroUniqueMap (boolean shallowClone)
	{
		// The flag only decides, in APyroMap.clone, whether copies share the stored objects or
		// clone each one.
		super (shallowClone);
	}

    public Task taskRemoveAll (
        List<? extends T> objs, List<? extends T> replacements)
    {
        // Removing nothing returns an EmptyTask instead of a replace task over an empty list.
        if (objs.isEmpty ())
            return new EmptyTask ();

        return new APyroManReplaceDepOnTask<T> (
            this, objs, replacements)
        {
            public boolean add (T obj)
            {
                return ADepPyroUniqueMap.this.add (obj);
            }
            public boolean remove (T obj)
            {
                return ADepPyroUniqueMap.this.remove (obj);
            }
        };
    }
}
