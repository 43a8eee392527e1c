/*
 * Checks the model tree against the running application's model. It covers selection shared with
 * the model view, rename in place, drag and drop into groups and between meshes, the right-click
 * menu, and rows for copied objects. The app and the tree are static and built once. Before each
 * test, model resets the model and refills it with Desk at x 0..1, Chair at x 2..3 and an empty
 * composite Room, each added through the task manager. Nodes are reached through
 * PyroTreeModel.pathForObject, and most changes run inside invokeAndWait.
 */
package eltabex.treeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jscience.physics.units.SI;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import eltabex.Actions;
import eltabex.EltaBex;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.geom.AlignedBlock;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.Slab;
import eltabex.domain.tasks.TransformTask;
import eltabex.domain.tasks.TranslateTask;
import melvotra.units.UnitPoint3D;

/** The model tree: selection shared with the view, rename in place, drag and drop, context menu. */
public class PyroTreeViewTest {

    private static PyroMod mod;
    private static PyroTreeView tree;
    /**
     * Rebuilt by model before each test.
     */
    private FDSObject desk, chair;
    private FDSComposite room;

    @BeforeClass
    public static void startApp() {
        if (EltaBex.getApp() == null)
            new EltaBex();
        mod = EltaBex.getApp().getMediator();
        if (EltaBex.getApp().getTreeView() == null)
            EltaBex.getApp().createTreeView();
        tree = EltaBex.getApp().getTreeView();
    }

    @Before
    public void model() throws Exception {
        // The reset and all three additions run in one invokeAndWait, so they have finished before
        // the test body starts.
        SwingUtilities.invokeAndWait(() -> {
            mod.resetModel();
            desk = block("Desk", 0);
            chair = block("Chair", 2);
            room = new FDSComposite("Room");
            mod.getTaskManager().exec(mod.getObstructions().taskAdd(room), "Add");
        });
    }

    /**
     * A 1 m cube from (at, 0, 0), added as an undoable task.
     */
    private static FDSObject block(String name, double at) {
        FDSObject b = new AlignedBlock(new UnitPoint3D(at, 0, 0, SI.METER), new UnitPoint3D(at + 1, 1, 1, SI.METER),
            name, mod.getDefaultSurface());
        mod.getTaskManager().exec(mod.getObstructions().taskAdd(b), "Add");
        return b;
    }

    /**
     * Path of an object's node in the tree's model, used both to select nodes and to compare rows.
     */
    private static TreePath path(Object o) {
        return ((PyroTreeModel) tree.getModel()).pathForObject(o);
    }

    @Test
    public void selectionIsSharedBetweenTreeAndView() throws Exception {
        // The selection flows both ways. Picking the desk in the tree selects it in the model, and
        // then selecting the chair in the model replaces it, leaving one tree path.
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(path(desk)));
        assertEquals(Arrays.asList(desk), mod.getSelectionModel().getSelObst());
        SwingUtilities.invokeAndWait(() -> mod.getSelectionModel().setSelection(Arrays.asList(chair)));
        assertEquals(path(chair), tree.getSelectionPath());
        assertEquals(1, tree.getSelectionCount());
        assertFalse(desk.isSelected());
    }

    @Test
    public void renameInPlaceRenamesTheObjectUndoably() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            tree.setSelectionPath(path(desk));
            // Starts editing the desk's label; the editor's text field is then found among the
            // tree's children.
            tree.getRenameAction(path(desk)).actionPerformed(null);
            assertTrue(tree.isEditing());
            JTextField field = find(tree);
            assertEquals("Desk", field.getText());
            // The spaces around the typed name are trimmed, so the saved name is Table.
            field.setText("  Table ");
            tree.stopEditing();
        });
        assertEquals("Table", desk.getName());
        // Undo restores Desk, so the rename went through the task manager.
        SwingUtilities.invokeAndWait(() -> mod.getTaskManager().undo());
        assertEquals("Desk", desk.getName());
    }

    /**
     * Depth-first search for the first JTextField. A container that holds one is searched a second
     * time to return it.
     */
    private static JTextField find(java.awt.Container c) {
        for (Component x : c.getComponents())
            if (x instanceof JTextField)
                return (JTextField) x;
            else if (x instanceof java.awt.Container && find((java.awt.Container) x) != null)
                return find((java.awt.Container) x);
        return null;
    }

    @Test
    public void dropMovesObjectsIntoAGroupButNotAGroupIntoItself() throws Exception {
        PyroTreeModel model = (PyroTreeModel) tree.getModel();
        List<TreePath> dragged = Arrays.asList(path(desk), path(chair));
        // A group can take the dragged blocks; a plain block cannot.
        assertTrue(model.canDrop(dragged, room));
        assertFalse(model.canDrop(dragged, desk));
        // After the drop, both blocks have the room as parent and the room shows two children.
        SwingUtilities.invokeAndWait(() -> model.drop(dragged, room));
        assertSame(room, desk.getParent());
        assertSame(room, chair.getParent());
        assertEquals(2, model.getChildCount(room));
        // Dropping the room onto itself is refused.
        assertFalse(model.canDrop(Arrays.asList(path(room)), room));
        assertTrue(path(room).isDescendant(path(desk))); // the tree shows the desk in the room
    }

    @Test
    public void rightClickSelectsTheNodeAndOffersItsMenu() throws Exception {
        // One-element array so the lambda on the event thread can hand the menu back.
        final JPopupMenu[] menu = new JPopupMenu[1];
        SwingUtilities.invokeAndWait(() -> {
            // The tree gets a size and the chair's row is made visible, so getPathBounds returns a
            // rectangle to click inside.
            tree.setSize(400, 600);
            tree.makeVisible(path(chair));
            Rectangle r = tree.getPathBounds(path(chair));
            // A button-3 press flagged as a popup trigger, 2 px inside the chair's row. It must
            // select the chair and return a menu with Delete among more than ten items.
            menu[0] = tree.getContextMenu(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0,
                r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        assertEquals(Arrays.asList(chair), mod.getSelectionModel().getSelObst());
        assertNotNull(menu[0]);
        List<String> items = new ArrayList<String>();
        for (Component c : menu[0].getComponents())
            if (c instanceof JMenuItem)
                items.add(((JMenuItem) c).getText());
        assertTrue(items.toString(), items.contains("Delete") && items.size() > 10);
    }

    @Test
    public void copiesOfAnObstructionAndASlabInAnOpenGroupShowInTheTree() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            FDSObject slab = new Slab(new UnitPoint3D(0, 0, 0, SI.METER), new UnitPoint3D(1, 0, 0, SI.METER),
                new UnitPoint3D(0, 1, 1, SI.METER), mod.getDefaultSurface());
            // The slab is named Shelf before it is added.
            slab.taskSetName("Shelf").run();
            ((PyroTreeModel) tree.getModel()).drop(Arrays.asList(path(desk)), room);
            mod.getTaskManager().exec(room.taskAdd(slab), "Add");
            tree.expandPath(path(room));
            tree.setSelectionPaths(new TreePath[] { path(desk), path(slab) });
            // what Model > Translate... runs on OK with Copy
            mod.getTaskManager().exec(new TranslateTask(mod, mod.getSelectionModel().getSelObst(),
                TransformTask.MODE_COPY, 1, new UnitPoint3D(0, 0, 2, SI.METER)), "Copy");
            // The originals are selected again before Copy and Paste.
            tree.setSelectionPaths(new TreePath[] { path(desk), path(slab) });
            Actions.getCopyAction().actionPerformed(null);
            Actions.getPasteAction().actionPerformed(null);
        });
        // Six members: desk and slab, their two translate copies, and the two pasted ones.
        assertEquals(6, room.size());
        int row = tree.getRowForPath(path(room));
        // Each member must appear in the rows directly below the room, in the room's own order.
        for (int i = 0; i < 6; i++)
            assertSame(room.get(i), tree.getPathForRow(row + 1 + i).getLastPathComponent());
    }

    @Test
    public void droppingAMeshBeforeAnotherReordersTheirRows() throws Exception {
        GridList grids = mod.getGridManager();
        SwingUtilities.invokeAndWait(() -> {
            // Two meshes, A and B; B is then dropped at index 0 of the grid list.
            mod.getTaskManager().exec(grids.taskAdd(new Grid("A")), "Add");
            mod.getTaskManager().exec(grids.taskAdd(new Grid("B")), "Add");
            tree.expandPath(path(grids));
            ((PyroTreeModel) tree.getModel()).drop(Arrays.asList(path(grids.get("B"))), grids, 0);
        });
        // B now comes first, and the rows under the grid list must follow the list's order.
        assertEquals("B", grids.get(0).getName());
        int row = tree.getRowForPath(path(grids));
        for (int i = 0; i < grids.size(); i++)
            assertSame(grids.get(i), tree.getPathForRow(row + 1 + i).getLastPathComponent());
    }
}
