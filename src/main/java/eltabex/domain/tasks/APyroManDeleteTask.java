package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;

import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;

/**
 * Base task for deleting (removing from) objects in an IPyroManager. see APyroManOpTask for more
 * details.
 */

public abstract class APyroManDeleteTask<V extends IPyroObject> extends APyroManOpTask<V> {

    private final Collection<V> d_actuallyRemoved;

    protected abstract boolean add(V put);

    protected abstract boolean remove(V rem);

    /**
     * Queue a task to remove the objects from the manager
     * 
     * @param manager
     *            from which to remove objects
     * @param objects
     *            objects to remove
     */
    public APyroManDeleteTask(IPyroManager<V> manager, Collection<? extends V> objects) {
        super(manager, objects);
        d_actuallyRemoved = new ArrayList<V>(objects.size());
    }

    /**
     * Returns the live list, which is filled by run and cleared by undo.
     */
    protected Collection<V> getActuallyRemoved() {
        return d_actuallyRemoved;
    }

    @Override
    public boolean canUndo() {
        return true;
    }

    @Override
    public int getEst() {
        return 0;
    }

    @Override
    public void undo() {
        pauseUpdates();

        for (V object : d_actuallyRemoved) {
            // Objects are re-added in removal order through add, not at their former positions.
            add(object);
        }
        d_actuallyRemoved.clear();
        resumeUpdates();
    }

    @Override
    public void run() {
        pauseUpdates();

        for (V object : getObjects()) {
            // Only objects the manager actually removed are recorded, so undo does not add
            // anything that was absent.
            if (remove(object)) {
                d_actuallyRemoved.add(object);
            }
        }

        resumeUpdates();
    }
}
