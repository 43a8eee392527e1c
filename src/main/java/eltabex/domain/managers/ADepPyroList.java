/*
 * Overrides the list's removal task so that it is built from APyroManReplaceDepOnTask rather than
 * the ordered replace task APyroList uses. The task's add and remove hooks call back into this
 * list's own add and remove.
 */
package eltabex.domain.managers;

import java.util.List;

import eltabex.domain.INamed;
import eltabex.domain.dependencies.APyroManReplaceDepOnTask;

import melvotra.util.EmptyTask;
import melvotra.util.Task;

public abstract class ADepPyroList <T extends INamed>
    extends APyroList<T>
{
	public ADepPyroList ()
	{

	}

	public Task taskRemoveAll (
        List<? extends T> objs, List<? extends T> replacements)
    {
        // An empty request yields an EmptyTask, so no replace task is built for nothing.
        if (objs.isEmpty ())
            return new EmptyTask ();

        return new APyroManReplaceDepOnTask<T> (
            this, objs, replacements)
        {
            protected boolean add (T obj)
            {
                return ADepPyroList.this.add (obj);
            }
            protected boolean remove (T obj)
            {
                return ADepPyroList.this.remove (obj);
            }
        };
    }
}
