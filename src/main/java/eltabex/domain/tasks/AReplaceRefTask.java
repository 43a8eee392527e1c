package eltabex.domain.tasks;

import melvotra.util.Task;

/**
 * Undoable task that points a reference from one value to another. Running it sets the
 * replacement; undoing it sets the original back.
 */
public abstract class AReplaceRefTask<T> implements Task {

    private final T d_orig;
    private final T d_replacement;

    /**
     * Stores the reference in whatever way the owner keeps it.
     */
    protected abstract void set(T value);

    /**
     * Both values must be of the type the owner stores; they are taken as any object because
     * callers hand on the generic objects of a replacement.
     */
    @SuppressWarnings("unchecked")
    public AReplaceRefTask(Object orig, Object replacement) {
        d_orig = (T) orig;
        d_replacement = (T) replacement;
    }

    public boolean canUndo() {
        return true;
    }

    public int getEst() {
        return 0;
    }

    public void run() {
        set(d_replacement);
    }

    public void undo() {
        set(d_orig);
    }
}
