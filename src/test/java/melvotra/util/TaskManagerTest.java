/*
 * Checks TaskManager's undo and redo: a composite task is undone and redone as one step under its
 * own text, and after a one-time task nothing can be undone.
 */
package melvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import melvotra.gui.Mediator;

public class TaskManagerTest {

    private final List<String> d_list = new ArrayList<String>();

    /**
     * Each task adds its string when run and removes it when undone, both on the shared d_list, so
     * the list shows which tasks are in effect.
     */
    private Task add(final String s) {
        return new AUndoableTask() {
            public void run() { d_list.add(s); }
            public void undo() { d_list.remove(s); }
        };
    }

    @Test
    public void undoAndRedoACompositeTask() {
        TaskManager tm = new TaskManager();
        CompositeTask<Mediator> ct = new CompositeTask<Mediator>((Mediator)null);
        ct.addTask(add("a"));
        ct.addTask(add("b"));
        tm.exec(ct, "Add Two");
        tm.exec(add("c"), "Add C");
        assertEquals("[a, b, c]", d_list.toString());

        tm.undo();
        tm.undo();
        // Two undos take back Add C, then both parts of Add Two.
        assertTrue(d_list.isEmpty());
        assertEquals("Add Two", tm.getRedoText());

        tm.redo();
        // One redo reapplies only Add Two, which leaves Add C as the next redo.
        assertEquals("[a, b]", d_list.toString());
        assertEquals("Add Two", tm.getUndoText());
        assertEquals("Add C", tm.getRedoText());
    }

    @Test
    public void oneTimeTaskEndsHistory() {
        TaskManager tm = new TaskManager();
        tm.exec(add("a"), "Add A");
        tm.exec(new AOneTimeTask() {
            public void run() { d_list.clear(); }
        }, "Clear");
        assertFalse(tm.canUndo());
        tm.undo();
        assertTrue(d_list.isEmpty());
    }
}
