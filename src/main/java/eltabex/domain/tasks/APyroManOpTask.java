package eltabex.domain.tasks;

import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;

import melvotra.util.Task;

/**
 * Task for performing an action on an IPyroManager (ex add). the point of the architecture is to
 * keep all the ugly code that involves interacting with the different PyroManagers in here, so the
 * rest of the Task/CompositeTask cases can be simpler.
 */

public abstract class APyroManOpTask<V extends IPyroObject> implements Task {

    private final Collection<? extends V> d_objs;
    private final IPyroManager<V> d_manager;

    /**
     * 
     * Queue a task to perform an operation on the object on the manager.
     * 
     * @param manager
     *            to perform action on
     * @param object
     *            object to perform operation on
     */
    public APyroManOpTask(IPyroManager<V> manager, V object) {
        // A single object becomes a one-element list.
        this(manager, Arrays.asList(object));
    }

    /**
     * 
     * Queue a task to perform an operation on the list of objects on the manager.
     * 
     * @param manager
     *            to perform action on
     * @param objects
     *            objects to perform operation on
     */
    public APyroManOpTask(IPyroManager<V> manager, Collection<? extends V> objects) {
        // The input is copied into a new Vector, so later changes to the caller's collection do
        // not affect the task. Duplicates are kept.
        d_objs = new Vector<V>(objects);
        d_manager = manager;
    }

    /**
     * Gets the objects on which to perform the operation
     * 
     * @return objects to operate on
     */
    public Collection<? extends V> getObjects() {
        // Returns the task's own copy, not the caller's collection.
        return d_objs;
    }

    /**
     * Get this task's manager. tasks are constructed w/ the intention of operating upon a specific
     * manager. Subclasses should not need to change the manager of the task, so this is read-only.
     * 
     * @return manager for this task
     */
    public IPyroManager<V> getManager() {
        return d_manager;
    }

    /**
     * A manager without a domain is not paused. Subclasses call this and resumeUpdates in pairs,
     * and both check the domain the same way.
     */
    protected void pauseUpdates() {
        if (d_manager.getDomain() != null)
            d_manager.getDomain().pauseUpdates();
    }

    protected void resumeUpdates() {
        if (d_manager.getDomain() != null)
            d_manager.getDomain().resumeUpdates();
    }
}
