package eltabex.domain.tasks;

import melvotra.util.Task;

/**
 * Undoable runnable object, generalized to set the name of any NamedObject to any string.
 */

public abstract class ASetNameTask implements Task {

    /**
     * Returns the current name of the object in question
     */
    protected abstract String getName();

    /**
     * Sets/updates the name of the object in question
     * 
     * @param newName
     *            new name to set
     */
    protected abstract void setName(String newName);

    private final String d_newName;
    private String d_oldName;

    /**
     * Constructor
     * 
     * @param newName
     *            the new name of the object to set
     */
    public ASetNameTask(String newName) {
        d_newName = newName;
    }

    public boolean canUndo() {
        return true;
    }

    public int getEst() {
        return 0;
    }

    public void undo() {
        setName(d_oldName);
    }

    public void run() {
        // The old name is read at run time, not at construction. Undo therefore restores the name
        // from just before the most recent run, even if it changed after the task was built.
        d_oldName = getName();
        setName(d_newName);
    }
}
