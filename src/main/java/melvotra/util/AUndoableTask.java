package melvotra.util;

/**
 * Quick task that can always be undone.
 */
public abstract class AUndoableTask extends ATask {

    public AUndoableTask() {
        super(0, true);
    }
}
