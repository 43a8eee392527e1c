package eltabex.domain.tasks;

import eltabex.PyroMod;

import melvotra.util.CompositeTask;
import melvotra.util.Task;

/**
 * Abstract composite task base-class to queue a MakeUniqueName task.
 */

public abstract class AMakeUniqueNameTask<V> extends CompositeTask<PyroMod> {

    private final V d_object;
    private Task d_uniqueTask;

    /**
     * Queue a task to make the input object's name unique
     * 
     * @param input
     *            object to make a unique name
     * @return unique task
     */
    protected abstract Task taskMakeUnique(V input);

    public AMakeUniqueNameTask(PyroMod mediator, V object) {
        super(mediator);
        d_object = object;
    }

    /**
     * The unique-name subtask is built only when the composite begins running. It therefore sees
     * the object as it is then, not as it was at construction.
     */
    @Override
    protected void queueBeginRuntimeTasks() {
        addTask(taskMakeUnique(d_object));
    }

    protected V getObject() {
        return d_object;
    }
}
