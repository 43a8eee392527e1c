/*
 * Inserts a batch of objects into a manager starting at one fixed index, so that accepted objects
 * sit in consecutive slots, and undo hands exactly those objects to removeAll. run pauses updates,
 * calls the subclass add for each object in getObjects order and records each one that add
 * accepts, then resumes updates.
 */
package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Collection;

import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;

/**
 * Base task for adding objects at a specified index in a Collection
 */

public abstract class APyroManAddAtIndexTask<V extends IPyroObject> extends APyroManOpTask<V> {

    private final Collection<V> d_actuallyAdded;
    private final int d_index;

    protected abstract void removeAll(Collection<? extends V> value);

    protected abstract boolean add(V add, int index);

    public APyroManAddAtIndexTask(IPyroManager<V> manager, Collection<? extends V> objects, int index) {
        super(manager, objects);
        // Precondition: the index must be in 0..size inclusive, so an index equal to size appends
        // at the end.
        assert index <= manager.size() && index >= 0;

        d_actuallyAdded = new ArrayList<V>(objects.size());
        d_index = index;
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
        removeAll(d_actuallyAdded);
        // Clearing the record means a later run starts from an empty list, so a second undo cannot
        // remove the same objects again.
        d_actuallyAdded.clear();
    }

    @Override
    public void run() {
        pauseUpdates();
        // The slot only advances after an accepted add, so rejected objects leave no gap. For
        // example, starting at 2 with A, B and C, where B is refused, A goes to 2 and C goes to 3.
        int index = d_index;
        for (V object : getObjects()) {
            if (add(object, index)) {
                d_actuallyAdded.add(object);
                // increment the index for the next item to be added
                index++;
            }
        }
        resumeUpdates();
    }

}
