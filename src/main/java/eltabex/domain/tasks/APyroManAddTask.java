/*
 * Adds a batch of objects to a manager through the subclass add and remove hooks. Only objects
 * whose add returned true are kept in d_actuallyAdded, so undo removes just those. Both run and
 * undo pause the domain's updates around the loop.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;

import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;

/**
 * Base task for adding objects to an IPyroManager. see APyroManOpTask for more details.
 */

public abstract class APyroManAddTask<V extends IPyroObject> extends APyroManOpTask<V> {

    private final Collection<V> d_actuallyAdded;

    protected abstract boolean add(V obj);

    protected abstract boolean remove(V obj);

    public APyroManAddTask(IPyroManager<V> manager, Collection<? extends V> objects) {
        super(manager, objects);
        d_actuallyAdded = new ArrayList<V>(objects.size());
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

        // Undo walks the recorded objects only, so objects that add refused are left untouched.
        for (V object : d_actuallyAdded) {
            remove(object);
        }
        // Clearing the record keeps it in step with the latest run, so a repeated undo removes
        // nothing more.
        d_actuallyAdded.clear();
        resumeUpdates();
    }

    @Override
    public void run() {
        pauseUpdates();
        for (V object : getObjects()) {
            if (add(object)) {
                d_actuallyAdded.add(object);
            }
        }
        resumeUpdates();
    }

}
