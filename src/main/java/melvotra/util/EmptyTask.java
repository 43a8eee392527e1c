package melvotra.util;

public class EmptyTask implements Task {
    /**
     * Shared instance. It does nothing, estimates 0 and can always be undone.
     */
    public static final EmptyTask INSTANCE = new EmptyTask();

    public boolean canUndo() {
        return true;
    }
    public int getEst() {
        return 0;
    }
    public void run() {
        //do nothing, this is appropriate when something's done in the constructor or other init
        //location
    }

    public void undo() {
        //do nothing, no command to undo
    }
}
