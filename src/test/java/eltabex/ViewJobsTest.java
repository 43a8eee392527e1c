/*
 * Drives the View features of the running application: the record view, the block drawing tool and
 * the SI/English units switch. startApp adds the model view to the main window and shows it once.
 * Each test then starts from a reset model and acts through the same components a user would
 * reach. Components are located with RunFDSJobTest.find, and model changes go through the task
 * manager so they can be undone.
 */
package eltabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import eltabex.domain.Floor;
import eltabex.domain.geom.AlignedBlock;
import eltabex.domain.geom.FDSObject;
import eltabex.mv.ModelView;
import eltabex.recordview.RecordView;
import eltabex.unitsystem.EnglishUS;
import eltabex.unitsystem.SIUS;
import melvotra.units.UnitPoint3D;

/** View: the record view, a drawing tool and the SI/English switch, on the running program. */
public class ViewJobsTest {

    @BeforeClass
    public static void startApp() {
        if (EltaBex.getApp() == null)
            new EltaBex();
        EltaBex app = EltaBex.getApp();
        // The model view is built only once for the whole run. A later class finds it already in
        // place.
        if (app.getModelView() == null) { // the main window's views, as showApp lays them out
            app.getMainFrame().getContentPane().add(app.createModelView());
            app.getMainFrame().setSize(900, 700);
            app.getMainFrame().setVisible(true);
        }
    }

    @Before
    public void newModel() throws Exception {
        SwingUtilities.invokeAndWait(() -> EltaBex.getApp().getMediator().resetModel());
    }

    /**
     * Copies the obstruction collection into a list, so tests can check its size and index into
     * it.
     */
    private static List<FDSObject> obstructions(PyroMod mod) {
        List<FDSObject> ret = new ArrayList<FDSObject>();
        for (FDSObject o : mod.getObstructions())
            ret.add(o);
        return ret;
    }

    @Test
    public void recordViewListsTheModelsRecords() throws Exception {
        EltaBex app = EltaBex.getApp();
        PyroMod mod = app.getMediator();
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        RecordView rv = RunFDSJobTest.find(app.getMainFrame().getContentPane(), RecordView.class, null);
        AlignedBlock b = new AlignedBlock(new UnitPoint3D(1, 2, 0, SI.METER), new UnitPoint3D(1.5, 2.5, 0.8, SI.METER),
            "Desk", mod.getDefaultSurface());
        // The block is added through the task manager, so that undo() below can remove it again.
        mod.getTaskManager().exec(mod.getObstructions().taskAdd(b), "Add");
        JTextArea recs = RunFDSJobTest.find(rv, JTextArea.class, null);
        // Painting into an off-screen image causes the view to render its records without the tab
        // being shown.
        rv.paint(img.getGraphics()); // the hidden tab renders the records when it is next shown
        // (?s) lets "." cross line breaks. [^&]* keeps "Desk" inside the same &OBST record that
        // carries the expected XB coordinates.
        assertTrue(recs.getText(), recs.getText().matches("(?s).*&OBST XB=1\\.,1\\.5,2\\.,2\\.5,0\\.,0\\.8[^&]*Desk.*"));
        mod.getTaskManager().undo();
        rv.paint(img.getGraphics());
        assertTrue(recs.getText(), !recs.getText().contains("Desk"));
        // The split pane's bottom component holds the additional records, whose text applyChanges
        // stores as the model's unprocessed records.
        JSplitPane split = RunFDSJobTest.find(rv, JSplitPane.class, null);
        RunFDSJobTest.find((Container) split.getBottomComponent(), JTextArea.class, null).setText("&RADI RADIATION=.FALSE./");
        rv.applyChanges(); // as on leaving the additional records
        assertEquals("&RADI RADIATION=.FALSE./", mod.getUnprocessedRecords());
    }

    @Test
    public void blockToolAddsItsBlockAtTheEndOfTheStroke() throws Exception {
        EltaBex app = EltaBex.getApp();
        PyroMod mod = app.getMediator();
        ModelView mv = app.getModelView();
        // Selects the block tool by clicking the toolbar button whose tooltip is "Draw a Block".
        for (Component c : mv.getCreateToolbar().getComponents())
            if (c instanceof AbstractButton && "Draw a Block".equals(((AbstractButton) c).getToolTipText()))
                ((AbstractButton) c).doClick();
        Component view = mv.getRenderComponent();
        long t = System.currentTimeMillis();
        // The press and release happen at the same point (20, 20) with no drag between them, so
        // the block gets the tool's default extents.
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, 20, 20, 1, false, MouseEvent.BUTTON1));
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, t, 0, 20, 20, 1, false, MouseEvent.BUTTON1));
        List<FDSObject> after = obstructions(mod);
        assertEquals(1, after.size());
        Point3d lo = ((AlignedBlock) after.get(0)).getMinPoint().getPoint3dValue(SI.METER);
        Point3d hi = ((AlignedBlock) after.get(0)).getMaxPoint().getPoint3dValue(SI.METER);
        double[] size = { hi.x - lo.x, hi.y - lo.y, hi.z - lo.z }; // the tool's thickness, its view heights
        // Sorting the extents makes the check independent of which model axis the view maps to its
        // thickness and height. The expected result is two sides of 0.2 and one of 1.0.
        Arrays.sort(size);
        assertArrayEquals(new double[] { 0.2, 0.2, 1.0 }, size, 1e-9);
        assertTrue(mod.getSelectionModel().isSelected(after.get(0)));
    }

    @Test
    public void unitsSwitchShowsFloorElevationsInFeet() throws Exception {
        EltaBex app = EltaBex.getApp();
        PyroMod mod = app.getMediator();
        // 3.048 m and 6.096 m are exactly 10 ft and 20 ft, since 3.048 / 0.3048 = 10.
        Floor f = new Floor("Level 2", 3.048, 6.096, SI.METER, null);
        mod.getTaskManager().exec(mod.getFloorManager().taskAddAll(Collections.singleton(f)), "Add Floor");
        JComboBox box = RunFDSJobTest.find(app.getModelView().getFloorToolbar(), JComboBox.class, null);
        app.new UnitsAction(EnglishUS.getInstance()).actionPerformed(null);
        // The finally block switches back to SI even when the assertion fails, so later tests
        // still see metres.
        try {
            assertEquals("Level 2 (10 < z < 20)", rendered(box, f));
        } finally {
            app.new UnitsAction(SIUS.getInstance()).actionPerformed(null);
        }
        // Back in SI, the same bounds are displayed rounded as 3.05 and 6.1.
        assertEquals("Level 2 (3.05 < z < 6.1)", rendered(box, f));
    }

    private static String rendered(JComboBox box, Object item) {
        // Asks the combo box's own renderer to draw the item into a throwaway JList at index 1,
        // not selected and without focus, and returns the label text it produces.
        return ((JLabel) box.getRenderer().getListCellRendererComponent(new JList(), item, 1, false, false)).getText();
    }
}
