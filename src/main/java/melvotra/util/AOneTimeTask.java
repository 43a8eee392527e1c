package melvotra.util;

/**
 * Task that cannot be undone; running it through a TaskManager ends the undo history.
 */
public abstract class AOneTimeTask extends ATask {

    public AOneTimeTask() {
        super(0, false);
    }

    public void undo() {
        assert canUndo();
    }
}
