package eltabex.domain.tasks;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;

import melvotra.util.Task;

/**
 * An undoable runnable that removes indexes from a PyroObjectManager.
 */

public abstract class ARemoveAtIndexTask<V extends IPyroObject> implements Task {

    final IPyroManager<V> d_manager;
    private final List<Integer> d_indexes;
    private final Map<Integer, V> d_removedObjects;

    /**
     * Removes the object at this index, and return it
     * 
     * @param targ
     *            index
     * @return removed item
     */
    public abstract V remove(int targ);

    /**
     * Adds this object at the specified index. The object must have previously been removed from
     * this manager at the specified index.
     * 
     * @param targ
     *            object
     * @param i
     *            index
     */
    public abstract void add(V targ, int i);

    /**
     * Constructor
     * 
     * @param manager
     *            pyro manager
     * @param indexes
     *            indexes to remove
     */
    public ARemoveAtIndexTask(IPyroManager<V> manager, Collection<Integer> indexes) {
        // verify all the indexes are within range
        for (int index : indexes) {
            assert index <= manager.size() && index >= 0;
        }

        d_manager = manager;

        // Indexes are sorted ascending and duplicates are kept. Arrays.asList gives a fixed-size
        // list backed by the array.
        Integer[] indexArr = indexes.toArray(new Integer[indexes.size()]);

        // sort the array that we use to remove elements
        Arrays.sort(indexArr);
        d_indexes = Arrays.asList(indexArr);

        d_removedObjects = new TreeMap<Integer, V>();
    }

    public boolean canUndo() {
        return true;
    }

    public int getEst() {
        return 0;
    }

    /**
     * Filled only between run and undo, in ascending index order.
     */
    protected Collection<V> getObjects() {
        return d_removedObjects.values();
    }

    public void undo() {
        if (d_manager.getDomain() != null)
            d_manager.getDomain().pauseUpdates();

        // Entries come out in ascending position order, each keyed by its position in the sorted
        // indexes. Adding lowest first restores each slot before higher ones are filled.
        for (Map.Entry<Integer, V> entry : d_removedObjects.entrySet()) {
            add(entry.getValue(), d_indexes.get(entry.getKey()));
        }
        // Clearing lets the task be run again.
        d_removedObjects.clear();

        if (d_manager.getDomain() != null)
            d_manager.getDomain().resumeUpdates();
    }

    public void run() {
        if (d_manager.getDomain() != null)
            d_manager.getDomain().pauseUpdates();

        // Removes from the highest index down, so each lower index still points at its original
        // object when its turn comes.
        ListIterator<Integer> li = d_indexes.listIterator(d_indexes.size());
        while (li.hasPrevious()) {
            int pos = li.previousIndex();
            int targ = li.previous();
            V result = remove(targ);
            // Only non-null removals are stored, keyed by position in the sorted index list.
            if (result != null) {
                d_removedObjects.put(pos, result);
            }
        }

        if (d_manager.getDomain() != null)
            d_manager.getDomain().resumeUpdates();
    }
}
