package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IOrderedPyroManager;

import melvotra.util.CompositeTask;
import melvotra.util.PtrHasher;
import melvotra.util.theHashMap;

/**
 * Composite task that removes a group of objects, and (optionally) adds back a group of objects in
 * their place
 */

public abstract class AOrdPyroManReplaceTask<V extends IPyroObject> extends CompositeTask<PyroMod> {

    private final IOrderedPyroManager<V> d_manager;
    private final Map<Integer, V> d_indexObjMap;
    private final Map<V, V> d_objReplMap;
    private final boolean d_replAvailable;

    protected abstract void remove(int index);

    protected abstract void add(V object, int index);

    /**
     * Create a composite task to remove a list of objects, and (optionally) add back a list of
     * objects in their place.
     * 
     * @param manager manager
     * @param objects objects to remove
     * @param replacements objects to replace with. if this is null, nothing will be put back in
     *        their place. if an object has no replacementm its place is null.
     */

    public AOrdPyroManReplaceTask(IOrderedPyroManager<V> manager, List<? extends V> objects,
            List<? extends V> replacements) {
        super(manager.getDomain());
        d_manager = manager;
        d_indexObjMap = new TreeMap<Integer, V>();

        d_replAvailable = (replacements != null);

        d_objReplMap = new theHashMap<V, V>(objects.size(), 1.0f, new PtrHasher());
        if (d_replAvailable) {
            // Replacements are read in step with objects, so the list needs at least as many
            // entries as objects; otherwise next() throws NoSuchElementException. Extra entries
            // are ignored.
            Iterator<? extends V> replItr = replacements.iterator();
            for (V object : objects) {
                V replacement = replItr.next();
                d_objReplMap.put(object, replacement);
            }
        } else {
            for (V object : objects) {
                d_objReplMap.put(object, null);
            }
        }
    }

    public int getEst() {
        return 1;
    }

    protected void queueBeginRuntimeTasks() {
        for (V object : d_objReplMap.keySet()) {
            // Indexes are looked up when the run begins, not in the constructor, so they follow
            // the manager's order at that moment. Every object must be in the manager.
            int i = d_manager.indexOf(object);
            assert i != -1;

            // The TreeMap keeps indexes in ascending order. Re-adding in entry order puts each
            // object back at its recorded slot.
            d_indexObjMap.put(i, object);
        }
    }

    @SuppressWarnings("unchecked")
    public void undo() {
        pauseUpdates();
        // The replacements now sit at the recorded indexes and must come out first. Without
        // replacements, those slots are already empty.
        if (d_replAvailable) {
            removeIndexes();
        }
        for (Map.Entry<Integer, V> entry : d_indexObjMap.entrySet()) {
            add(entry.getValue(), entry.getKey());
        }
        resumeUpdates();
    }

    @SuppressWarnings("unchecked")
    public void run() {
        super.run();
        pauseUpdates();
        removeIndexes();
        if (d_replAvailable) {
            for (Map.Entry<Integer, V> entry : d_indexObjMap.entrySet()) {
                // A null replacement is passed to add unchanged.
                add(d_objReplMap.get(entry.getValue()), entry.getKey());
            }
        }
        resumeUpdates();
    }

    private void removeIndexes() {
        List<Integer> indexList = new ArrayList<Integer>(d_indexObjMap.keySet());
        // Removes from the highest index down so lower indexes stay valid. For indexes 2 and 5,
        // removing 2 first would shift the item at 5 to 4.
        ListIterator<Integer> li = indexList.listIterator(indexList.size());
        while (li.hasPrevious()) {
            int index = li.previous();
            remove(index);
        }
    }
}
