package eltabex.domain.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;

import melvotra.util.CompositeTask;
import melvotra.util.PtrHasher;
import melvotra.util.theHashSet;

/**
 * Composite Task for replacing the group of objects in a manager with a new group of objects.
 */

public abstract class APyroManReplaceTask<V extends IPyroObject> extends CompositeTask<PyroMod> {

    // manager to replace objects in
    private final IPyroManager<V> d_manager;

    // List of objects that will be removed from the manager
    private final List<? extends V> d_objs;
    // List of objects that will be added in their place. O will have the object at i removed and the
    // object at i added in its place
    private final List<? extends V> d_replacements;

    /*
     * add/remove objects from d_manager. the purpose of the abstract methods is because there are multiple
     * ways to add/remove objects (ex add at end, add at a specific index)
     */

    protected abstract boolean remove(V remove);

    protected abstract boolean add(V add);

    public APyroManReplaceTask(IPyroManager<V> manager, List<? extends V> objects, List<? extends V> replacements) {
        this(manager, objects, replacements, true);
    }

    /**
     * 
     * Constructor for the Replace task.
     * 
     * @param manager
     *            Manager object, contains objects to be replaced
     * @param objects
     *            List of objects to be removed from the manager, cannot be null
     * @param replacements
     *            List of objects to add to the manager, in the place of where obj at the same
     *            index is. if it is null, there will be no replacements, and it will simply be a
     *            delete of all of the objects
     * @param queueNow
     *            whether to queue the delete and add tasks immediately
     */

    public APyroManReplaceTask(IPyroManager<V> manager, List<? extends V> objects, List<? extends V> replacements,
            boolean queueNow) {
        // pass the manager's domain to the composite task
        super(manager.getDomain());
        d_manager = manager;
        d_objs = new ArrayList<V>(objects);
        // A null replacements list stays null and means delete only. Otherwise it is copied like
        // objects, so later caller changes have no effect.
        d_replacements = (replacements == null) ? null : new ArrayList<V>(replacements);

        // When queueNow is false, a subclass must call queueTasks itself. If it never does, the
        // composite has no subtasks; each further call queues another delete/add pair.
        if (queueNow)
            queueTasks();
    }

    protected List<? extends V> getObjects() {
        return d_objs;
    }

    protected void queueTasks() {
        // Deletion is queued before addition, so replacements are added only after the originals
        // are gone.
        queueDeleteTasks();
        queueAddTasks();
    }

    protected IPyroManager<V> getManager() {
        return d_manager;
    }

    /**
     * Add the tasks to replace d_objs with d_replacements (aka to add d_replacements to d_manager)
     */
    private void queueAddTasks() {
        if (d_replacements != null) {
            // Replacements go into a set, so null entries are skipped and a repeated entry is
            // added once.
            Set<V> addSet = new theHashSet<V>(d_replacements.size(), new PtrHasher());
            for (V object : d_replacements) {
                if (object != null) {
                    addSet.add(object);
                }
            }

            // If every replacement is null, no add subtask is queued.
            if (addSet.isEmpty())
                return;

            // add subtask to add the objects
            addTask(new APyroManAddTask<V>(d_manager, addSet) {
                @Override
                protected boolean add(V add) {
                    return APyroManReplaceTask.this.add(add);
                }

                @Override
                protected boolean remove(V rem) {
                    return APyroManReplaceTask.this.remove(rem);
                }
            });
        }
    }

    /**
     * Add the tasks to remove (delete) d_objs from d_manager
     */
    private void queueDeleteTasks() {
        // An empty object list queues no delete subtask.
        if (d_objs.isEmpty())
            return;

        // add subtask to delete the manager items
        addTask(new APyroManDeleteTask<V>(d_manager, d_objs) {

            @Override
            protected boolean add(V add) {
                return APyroManReplaceTask.this.add(add);
            }

            @Override
            protected boolean remove(V rem) {
                return APyroManReplaceTask.this.remove(rem);
            }
        });
    }
}
