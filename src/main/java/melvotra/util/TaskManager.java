package melvotra.util;

import java.util.LinkedList;
import java.util.Observable;

/**
 * Runs tasks and keeps the undo and redo history, each entry with the name shown in the Edit
 * menu. Observers are told after every change of the history.
 */
public class TaskManager extends Observable {

    private static class Entry {
        final Task task;
        final String name;

        Entry(Task task, String name) {
            this.task = task;
            this.name = name;
        }
    }

    private final LinkedList<Entry> d_undo = new LinkedList<Entry>();
    private final LinkedList<Entry> d_redo = new LinkedList<Entry>();

    public void exec(Task task) {
        exec(task, null);
    }

    /**
     * Runs the task. An undoable task goes on the undo history and clears the redo history; any
     * other task clears both, since the tasks before it can no longer be undone.
     */
    public void exec(Task task, String undoText) {
        task.run();
        d_redo.clear();
        if (task.canUndo())
            d_undo.addLast(new Entry(task, undoText));
        else
            d_undo.clear();
        fireChanged();
    }

    public void undo() {
        if (d_undo.isEmpty()) return;
        Entry e = d_undo.removeLast();
        e.task.undo();
        d_redo.addLast(e);
        fireChanged();
    }

    public void redo() {
        if (d_redo.isEmpty()) return;
        Entry e = d_redo.removeLast();
        e.task.run();
        d_undo.addLast(e);
        fireChanged();
    }

    public boolean canUndo() {
        return !d_undo.isEmpty();
    }

    public boolean canRedo() {
        return !d_redo.isEmpty();
    }

    /**
     * Name of the task undo would revert, or null.
     */
    public String getUndoText() {
        return d_undo.isEmpty() ? null : d_undo.getLast().name;
    }

    /**
     * Name of the task redo would run again, or null.
     */
    public String getRedoText() {
        return d_redo.isEmpty() ? null : d_redo.getLast().name;
    }

    public void clearHistory() {
        d_undo.clear();
        d_redo.clear();
        fireChanged();
    }

    private void fireChanged() {
        setChanged();
        notifyObservers();
    }
}
