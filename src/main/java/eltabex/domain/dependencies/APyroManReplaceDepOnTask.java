package eltabex.domain.dependencies;

import java.util.Iterator;
import java.util.List;

import eltabex.PyroMod;
import eltabex.domain.IPyroObject;
import eltabex.domain.managers.IPyroManager;
import eltabex.domain.tasks.APyroManReplaceTask;

public abstract class APyroManReplaceDepOnTask<V extends IPyroObject> extends APyroManReplaceTask<V> {

    private final List<? extends V> d_objsChanging;
    private final List<? extends V> d_replacements;

    @SuppressWarnings("hiding")
    protected abstract boolean add(V m);

    @SuppressWarnings("hiding")
    protected abstract boolean remove(V m);

    public APyroManReplaceDepOnTask(IPyroManager<V> man, List<? extends V> oldObjs, List<? extends V> replacements) {
        super(man, oldObjs, replacements, false);
        d_objsChanging = oldObjs;
        d_replacements = replacements;
        // Called only after both lists are stored, so whatever queueTasks triggers sees the old
        // objects and their replacements.
        queueTasks();
    }

    /**
     * After a substitution takes place, we need to ensure that dependent objects get fixed up. The substitution is like a
     * CompoundTask, but it needs some extra context that won't be available when the IDependent gets the request for teh
     * tasks. Therefore, we'll run functions to construct and add objects to run BEFORE the actual substitution tasks
     * themselves begin to run. This ensures that all the new objects will be in place and valid before we try to give
     * them dependent objects, so we don't have to go checking for valid replacement objects as they appear. We take a
     * snapshot before they start but sorta cheat that it still holds for the duration (even through directly adding and
     * removing items from the manager).
     */
    @Override
    protected void queueBeginRuntimeTasks() {
        PyroMod d = getManager().getDomain();
        if (d == null || d_objsChanging.isEmpty())
            // non part of a domain obviously has no dependents that need to be prevented from dangling...
            return;

        // The snapshot is taken once, before the substitutions run, and only the reverse map is
        // collected, so getDependents works but getAllDependents would fail its assertion.
        DepSnapshot ds = d.takeDepSnapshot(DepSnapshot.COLLECT_REVERSE);
        if(d_replacements != null) {
            // Replacements are paired with old objects by position, so the list must be at least
            // as long as the old list or next() throws NoSuchElementException.
            Iterator<? extends V> nit = d_replacements.iterator();
            for(V obj: d_objsChanging) {
                V sub = nit.next();
                for(IDirectDependent dep: ds.getDependents(obj))
                    addTask(dep.taskReplaceDep(obj, sub));
            }
        } else {
            // With no replacement list, each dependent gets a null replacement, which drops the
            // dependency.
            for(V obj: d_objsChanging)
                for(IDirectDependent dep: ds.getDependents(obj))
                    addTask(dep.taskReplaceDep(obj, null));
        }
    }

}
