package eltabex.domain.tasks;

import eltabex.domain.geom.IManipulatable;

import melvotra.util.Task;

/**
 * A Task base class for imprinting information from one object to (transforming) another. The
 * transformed object must implement IManipulatable and be able to make a copy of itself.
 */

public abstract class AImprintTask<T extends IManipulatable> implements Task {

    private final T d_objToImprint;
    private final T d_baseObject;
    private final Class<T> d_type;
    private T d_memento;

    /**
     * Imprints information about the base object to the target object (transform so it has some
     * information, position, etc)
     * 
     * @param target
     *            object to imprint
     * @param base
     *            object containing information
     */

    protected abstract void imprint(T target, T base);

    public AImprintTask(T objToImprint, T baseObject, Class<T> type) {
        d_objToImprint = objToImprint;
        d_baseObject = baseObject;
        d_type = type;
    }

    public boolean canUndo() {
        return true;
    }

    public int getEst() {
        return 0;
    }

    public void undo() {
        // Undo reuses imprint, with the saved copy as the base.
        imprint(d_objToImprint, d_memento);
    }

    public void run() {
        // A fresh copy is taken on every run, before imprinting, so undo restores the state from
        // just before the most recent run. Calling undo before any run passes a null base to
        // imprint.
        d_memento = d_type.cast(d_objToImprint.clone());
        imprint(d_objToImprint, d_baseObject);
    }

}
