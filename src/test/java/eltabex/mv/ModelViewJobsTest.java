/*
 * Runs the real application window with its model view in 2D top mode and drives drawing tools,
 * manipulators, snapping, view switches, the colour-scheme menu and camera resets. The app, its
 * model and its view are static, created once in startApp and shared by every test. newModel
 * clears the model before each test, but view settings such as snapping carry over, so tests that
 * rely on them set them first. Tools are picked by clicking toolbar buttons found by tooltip, and
 * mouse input is sent as synthetic MouseEvents to the tool's component. Edits run through the task
 * manager, so undo and selection follow them.
 */
package eltabex.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;
import javax.vecmath.Point3d;
import javax.vecmath.Point2d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import eltabex.EltaBex;
import eltabex.EltaBexColors;
import eltabex.PyroMod;
import eltabex.domain.geom.AlignedBlock;
import eltabex.domain.geom.FDSComposite;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.IGeom;
import eltabex.domain.geom.Wall;
import eltabex.mv.manipulators.RotateManipulator;
import eltabex.mv.manipulators.TranslateManipulator;
import eltabex.treeview.PyroTreeModel;
import eltabex.treeview.PyroTreeView;
import melvotra.gui.guiDialog;
import melvotra.gui.tool.ToolManager;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;
import melvotra.units.UnitPoint3D;

/** The model view's drawing tools, manipulators, snapping and View menu switches. */
public class ModelViewJobsTest {

    /**
     * Set once in startApp and shared by all tests.
     */
    private static EltaBex app;
    private static PyroMod mod;
    private static ModelView mv;

    @BeforeClass
    public static void startApp() {
        // Reuses an application that another test class may already have created, then reads it
        // back through getApp.
        if (EltaBex.getApp() == null)
            new EltaBex();
        app = EltaBex.getApp();
        mod = app.getMediator();
        if (app.getModelView() == null) { // the main window's views, as showApp lays them out
            app.getMainFrame().getContentPane().add(app.createModelView());
            // A fixed 900 by 700 frame gives the view a size, so the pixel positions used by the
            // mouse tests lie inside it.
            app.getMainFrame().setSize(900, 700);
            app.getMainFrame().setVisible(true);
        }
        mv = app.getModelView();
        mv.enter2DMode(); // the top view, where walls and rooms are drawn
    }

    @AfterClass
    public static void back3D() {
        // Leaves the shared view in 3D mode for whatever runs after this class.
        mv.enter3DMode();
    }

    @Before
    public void newModel() throws Exception {
        SwingUtilities.invokeAndWait(() -> mod.resetModel());
    }

    /**
     * Adds a block 1 m high, z 0 to 1, through the task manager, so the addition is undoable like
     * a user edit.
     */
    private static AlignedBlock block(double x0, double y0, double x1, double y1) {
        AlignedBlock b = new AlignedBlock(new UnitPoint3D(x0, y0, 0, SI.METER), new UnitPoint3D(x1, y1, 1, SI.METER),
            "Desk", mod.getDefaultSurface());
        mod.getTaskManager().exec(mod.getObstructions().taskAdd(b), "Add");
        return b;
    }

    /**
     * Copies the obstructions, in iteration order, into a list so they can be counted and indexed.
     */
    private static List<FDSObject> obstructions() {
        List<FDSObject> ret = new ArrayList<FDSObject>();
        for (FDSObject o : mod.getObstructions())
            ret.add(o);
        return ret;
    }

    /**
     * Compares only the x and y extents, as "minX minY maxX maxY" to two decimals. For example,
     * block(0, 0, 2, 1) gives 0.00 0.00 2.00 1.00. z is ignored.
     */
    private static void assertBox(String expect, IGeom g) {
        UnitAABox box = g.getBounds();
        Point3d lo = box.getMin(SI.METER), hi = box.getMax(SI.METER);
        assertEquals(expect, String.format("%.2f %.2f %.2f %.2f", lo.x, lo.y, hi.x, hi.y));
    }

    /** Picks the drawing tool by its toolbar button, as a click on it does. */
    private static CursorTool tool(String tip) {
        // Searches the create toolbar first, then the edit toolbar. The first button whose tooltip
        // matches is clicked, making its tool active, and the tool behind its ToolAction is
        // returned.
        List<Component> buttons = new ArrayList<Component>(Arrays.asList(mv.getCreateToolbar().getComponents()));
        buttons.addAll(Arrays.asList(mv.getEditToolbar().getComponents()));
        for (Component c : buttons)
            if (c instanceof AbstractButton && tip.equals(((AbstractButton) c).getToolTipText())) {
                ((AbstractButton) c).doClick();
                return (CursorTool) ((ToolManager.ToolAction) ((AbstractButton) c).getAction()).getTool();
            }
        // No button carries that tooltip, so the test fails with the tooltip as its message.
        throw new AssertionError(tip);
    }

    @Test
    public void roomToolAddsFourWallsAsOneSelectedRoom() throws Exception {
        // Only makes the tool active; the room below is built by calling taskAddRoom directly, not
        // from mouse input.
        NewRoomTool t = (NewRoomTool) tool("Draw a Room");
        Wall[] walls = new Wall[4];
        // Four walls 0.2 m thick and 3 m high, laid end to end along x from 0 to 4.
        for (int i = 0; i < 4; i++)
            walls[i] = new Wall(new UnitPoint2D(i, 0, SI.METER), new UnitPoint2D(i + 1, 0, SI.METER),
                new UnitDouble(0, SI.METER), new UnitDouble(3, SI.METER), new UnitDouble(0.2, SI.METER), "W" + i,
                mod.getDefaultSurface());
        // taskAddRoom gets the view's group for new obstructions plus the walls. The result must
        // be one selected composite named Room holding all four.
        mod.getTaskManager().exec(t.taskAddRoom(mv.getNewObstructionGroup(), walls), "Add Room");
        List<FDSObject> added = obstructions();
        assertEquals(1, added.size());
        FDSComposite room = (FDSComposite) added.get(0);
        assertEquals("Room", room.getName());
        assertEquals(4, room.size());
        assertEquals(Arrays.asList(room), mod.getSelectionModel().getSelObst());
        // One undo removes the whole room, so the room went in as a single task.
        mod.getTaskManager().undo();
        assertTrue(obstructions().isEmpty());
    }

    /**
     * Press and release at the same point with button 1, with no drag between them. The press
     * carries the button-down modifier and the release none.
     */
    private static void click(CursorTool t, int x, int y) {
        Component view = t.getAttachedComponent();
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void treeSelectionIsTheViewsAndAClickOnNothingClearsBoth() throws Exception {
        // Creates the tree view if no earlier test did.
        if (app.getTreeView() == null)
            app.createTreeView();
        PyroTreeView tree = app.getTreeView();
        AlignedBlock b = block(0, 0, 2, 1);
        // Selecting the block's node in the tree must mark the block itself selected.
        tree.setSelectionPath(((PyroTreeModel) tree.getModel()).pathForObject(b));
        assertTrue(b.isSelected());
        click(tool("Select and Manipulate Objects"), 20, 20); // the stand-in picks nothing there
        // The click with the select tool on empty space clears both the object's selection and the
        // tree's.
        assertFalse(b.isSelected());
        assertEquals(0, tree.getSelectionCount());
    }

    /**
     * Like click, but for any event id: every event except the release carries the button-1 down
     * modifier, which a drag needs.
     */
    private static void mouse(Component view, int id, int x, int y) {
        view.dispatchEvent(new MouseEvent(view, id, 0, id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
            x, y, 1, false, MouseEvent.BUTTON1));
    }

    /** A click adds nothing; a drag adds a block between the model points of its ends, as high as the tool's settings. */
    @Test
    public void obstructionToolAddsTheDraggedBlock() throws Exception {
        // Snapping is off, so the block's corners are the exact world points under the mouse.
        mv.getSnapToAction().setSelected(false);
        CursorTool t = tool("Draw an Obstruction");
        // A click with no drag must add nothing.
        click(t, 20, 20);
        assertTrue(obstructions().isEmpty());
        Component view = t.getAttachedComponent();
        mouse(view, MouseEvent.MOUSE_PRESSED, 20, 20);
        mouse(view, MouseEvent.MOUSE_DRAGGED, 80, 90);
        mouse(view, MouseEvent.MOUSE_RELEASED, 80, 90);
        assertEquals(1, obstructions().size());
        // The mouse y is flipped to height - 1 - y before screenToWorld, so mouse y 20 becomes
        // height - 21 and 90 becomes height - 91.
        Point3d a = t.getView().screenToWorld(new Point3d(20, view.getHeight() - 21, 0));
        Point3d b = t.getView().screenToWorld(new Point3d(80, view.getHeight() - 91, 0));
        // Dragging right and down must give a larger world x and a smaller world y.
        assertTrue(b.x - a.x > 0 && a.y - b.y > 0);
        UnitAABox box = ((IGeom) obstructions().get(0)).getBounds();
        FDSObjectProps props = mv.getNewFloorProps();
        // The min corner takes a's x and b's y, and the max corner takes b's x and a's y. The z
        // range comes from the min and max view heights of the new-floor properties.
        assertEquals(new Point3d(a.x, b.y, props.getMinView().getValue(SI.METER)), box.getMin(SI.METER));
        assertEquals(new Point3d(b.x, a.y, props.getMaxView().getValue(SI.METER)), box.getMax(SI.METER));
    }

    @Test
    public void translateManipulatorMovesOrCopiesTheSelection() throws Exception {
        AlignedBlock b = block(0, 0, 2, 1);
        // Driven without the view: attach the block, build its working objects, then read the
        // handle's location.
        TranslateManipulator m = new TranslateManipulator();
        m.setObjects(Arrays.<IGeom> asList(b));
        m.updateWorkingObjects(m.getAttachedObjects());
        Point3d c = m.getLocation();
        assertEquals(new Point3d(1, 0.5, 0.5), c); // the handle sits at the centre of the objects
        // Start, move the handle from the old point to the new one, then finish inside a task.
        // Moving 3 along x shifts the block from x 0..2 to 3..5.
        m.startManipulating(m.getDefaultGrip());
        m.setLocation(c, new Point3d(c.x + 3, c.y, c.z));
        mod.getTaskManager().exec(m.taskFinishManipulating(true), "Move");
        assertBox("3.00 0.00 5.00 1.00", b);

        // In copy mode the handle goes from the centre (4, 0.5, 0.5) to (4, 3.5, 0.5), which is 3
        // along y. The original stays at x 3..5, y 0..1, and the copy becomes the only selection
        // at x 3..5, y 3..4.
        m.setCopyMode(true);
        m.startManipulating(m.getDefaultGrip());
        m.setLocation(m.getLocation(), new Point3d(4, 3.5, 0.5));
        mod.getTaskManager().exec(m.taskFinishManipulating(true), "Copy/Move");
        assertEquals(2, obstructions().size());
        assertBox("3.00 0.00 5.00 1.00", b);
        List<FDSObject> sel = mod.getSelectionModel().getSelObst();
        assertEquals(1, sel.size());
        assertBox("3.00 3.00 5.00 4.00", (IGeom) sel.get(0));
    }

    @Test
    public void rotateManipulatorTurnsAQuarterAboutTheCentre() throws Exception {
        AlignedBlock b = block(0, 0, 2, 1);
        RotateManipulator m = new RotateManipulator();
        m.setObjects(Arrays.<IGeom> asList(b));
        // Rotation about the z axis.
        m.setDesiredRotateAxis(new Vector3d(0, 0, 1));
        RotateManipulator.FDSORotateHandle h = m.getRotateHandle();
        m.startManipulating(h.getGrips().iterator().next()); // the rotate arm
        h.setAngleArm(new Vector3d(0, 1, 0)); // a quarter turn from the reference arm along x
        // A quarter turn about the centre (1, 0.5) turns the 2 by 1 footprint into a 1 by 2 one: x
        // spans 0.5..1.5 and y spans -0.5..1.5.
        mod.getTaskManager().exec(m.taskFinishManipulating(true), "Rotate");
        assertBox("0.50 -0.50 1.50 1.50", b);
    }

    @Test
    public void snapToGridTakesTheSpacingOfItsDialog() throws Exception {
        // Clears any active snap grid before snapping is switched on.
        mv.setActiveSnapGrid(null);
        mv.getSnapToAction().setSelected(true);
        // invokeAndWait below returns only once the snap-size action does, so this Swing Timer
        // polls every 100 ms. It finds the showing snap dialog, stops itself so it acts once, sets
        // 0.5 in the dialog's first text component and presses OK.
        Timer driver = new Timer(100, e -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof EditSnapToGridDlg) {
                    ((Timer) e.getSource()).stop();
                    ((JTextComponent) find((EditSnapToGridDlg) w, JTextComponent.class)).setText("0.5");
                    ((guiDialog) w).getButton(guiDialog.OK).doClick();
                }
        });
        driver.start();
        SwingUtilities.invokeAndWait(() -> mv.getEditSnapSizeAction().actionPerformed(null));
        // Stops the timer too if no dialog ever showed.
        driver.stop();
        Snapper s = mv.getCurrentSnapper();
        assertNotNull(s);
        assertEquals(new Point3d(1, 0.7, 3), s.getSnapPoint(new Point3d(1.08, 0.7, 3), new Vector3d(0, 0, -1), 0.1));
        // Here both coordinates lie within 0.1 of a line: x 1.45 is 0.05 from 1.5 and y 0.58 is
        // 0.08 from 0.5, so both snap.
        assertEquals(new Point3d(1.5, 0.5, 3), s.getSnapPoint(new Point3d(1.45, 0.58, 3), new Vector3d(0, 0, -1), 0.1));
        assertSame(s, tool("Draw an Obstruction").getSnapper()); // the current tool snaps with it
        mv.getSnapToAction().setSelected(false);
        // Switching snapping off leaves the tool with no snapper.
        assertNull(tool("Draw an Obstruction").getSnapper());
    }

    /**
     * Depth-first search of the component tree that returns the first component of class k, or
     * null.
     */
    private static Component find(java.awt.Container c, Class<?> k) {
        for (Component x : c.getComponents()) {
            // A match is returned without looking inside it; any other container is searched
            // recursively.
            Component f = k.isInstance(x) ? x : x instanceof java.awt.Container ? find((java.awt.Container) x, k) : null;
            if (f != null)
                return f;
        }
        return null;
    }

    @Test
    public void viewSwitchesReachTheToolAndTheRenderButtons() throws Exception {
        CursorTool t = tool("Draw an Obstruction");
        // The view's guide and pointer switches must reach the active tool.
        mv.getShowGuidesAction().setSelected(false);
        mv.getShowPointerAction().setSelected(true);
        assertFalse(t.areGuidesVisible());
        assertTrue(t.isPointerVisible());
        mv.getShowGuidesAction().setSelected(true);
        assertTrue(t.areGuidesVisible());

        // With wireframe on, only the two rendering-mode buttons of the view options toolbar are
        // enabled, in toolbar order.
        mv.getDrawWireframeAction().setSelected(true);
        List<String> enabled = new ArrayList<String>();
        for (Component c : mv.getViewOptionsToolbar().getComponents())
            if (c instanceof AbstractButton && c.isEnabled())
                enabled.add(((AbstractButton) c).getToolTipText());
        assertEquals("[Use wireframe rendering, Use solid rendering]", enabled.toString());
        ((AbstractButton) mv.getViewOptionsToolbar().getComponent(2)).doClick(); // solid
        // The button at index 5 must be enabled once solid rendering is chosen.
        assertTrue(mv.getViewOptionsToolbar().getComponent(5).isEnabled());
    }

    @Test
    public void colourSchemeMenuSwitchesTheViewsColours() throws Exception {
        JMenuBar bar = app.nowCreateMenuBar(); // the menus showApp builds
        JMenuItem black = null;
        // Walks every top menu for a submenu whose text ends in Color Scheme, and takes its Black
        // Background item.
        for (int i = 0; i < bar.getMenuCount(); i++)
            for (Component c : bar.getMenu(i).getMenuComponents())
                if (c instanceof JMenu && ((JMenu) c).getText().endsWith("Color Scheme"))
                    for (Component s : ((JMenu) c).getMenuComponents())
                        if ("Black Background".equals(((JMenuItem) s).getText()))
                            black = (JMenuItem) s;
        assertNotNull(black);
        // The finally puts the default scheme back, since the view is shared with the other tests.
        try {
            black.doClick();
            assertEquals("Black Background", mv.getColors().getCurrentColorScheme().getName());
            assertEquals(java.awt.Color.BLACK, mv.getColors().getColor(EltaBexColors.BACKGROUND_COLOR));
        } finally {
            mv.getColors().setCurrentColorScheme(EltaBexColors.DEFAULT);
        }
    }

    @Test
    public void resetViewToAllOrToTheSelection() throws Exception {
        Camera cam = mv.getMainView().getCamera();
        // Zooms in by 3 about the origin so that a reset has something to restore.
        cam.zoom(3, new Point2d(0, 0));
        ((javax.swing.Action) mv.getResetToSelectedAction()).actionPerformed(null); // nothing selected: the view stays
        assertEquals(3, cam.getZoom(), 1e-9);
        ((javax.swing.Action) mv.getResetToAllAction()).actionPerformed(null);
        assertEquals(1, cam.getZoom(), 1e-9);
        cam.zoom(3, new Point2d(0, 0));
        // With a block selected, reset to selection also gives zoom 1.
        mod.getSelectionModel().setSelection(Arrays.asList(block(0, 0, 2, 1)));
        ((javax.swing.Action) mv.getResetToSelectedAction()).actionPerformed(null);
        assertEquals(1, cam.getZoom(), 1e-9);
    }

    /** Each wall of a room drawn with the room tool is named after the side of the room it lies on. */
    @Test
    public void roomToolNamesEachWallAfterItsSide() throws Exception {
        // Turns snapping off again, since it is a view setting that survives between tests.
        mv.getSnapToAction().setSelected(false);
        Component view = tool("Draw a Room").getAttachedComponent();
        mouse(view, MouseEvent.MOUSE_PRESSED, 20, 20);
        mouse(view, MouseEvent.MOUSE_DRAGGED, 80, 90);
        mouse(view, MouseEvent.MOUSE_RELEASED, 80, 90);
        Map<String, Point2d[]> ends = new HashMap<String, Point2d[]>();
        // Records each wall's start and end in metres under its name. After the reset, the drawn
        // room is the only obstruction.
        for (FDSObject o : (FDSComposite) obstructions().get(0))
            ends.put(o.getName(), new Point2d[] { ((Wall) o).getStartPoint().getP2dValue(SI.METER),
                ((Wall) o).getEndPoint().getP2dValue(SI.METER) });
        Point2d[] bottom = ends.get("Bottom Wall (Min Y)"), top = ends.get("Top Wall (Max Y)");
        Point2d[] left = ends.get("Left Wall (Min X)"), right = ends.get("Right Wall (Max X)");
        assertTrue(ends.keySet().toString(), bottom != null && top != null && left != null && right != null);
        // The bottom and top walls must be horizontal with the bottom below the top. The left and
        // right walls must be vertical with the left at the smaller x.
        assertTrue(bottom[0].y == bottom[1].y && top[0].y == top[1].y && bottom[0].y < top[0].y);
        assertTrue(left[0].x == left[1].x && right[0].x == right[1].x && left[0].x < right[0].x);
    }
}
