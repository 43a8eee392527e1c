package melvotra.util;

/**
 * A unit of work on the model that a TaskManager runs, and that it can undo and redo when
 * canUndo() says so. Redo runs the task again.
 */
public interface Task {
    void run();

    void undo();

    boolean canUndo();

    /**
     * Estimate of the work the task does; 0 for a quick one.
     */
    int getEst();
}
