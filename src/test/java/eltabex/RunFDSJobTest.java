/*
 * Runs the FDS job end to end through the GUI and then plots the device history it writes. A model
 * with a stop time and one DEVC record is rendered to a temporary room.fds. FDSRunMonitor runs it
 * with the preferences aimed at the programs under stubs/fds, and the test reads the monitor's log
 * and labels. TimeHistoryPlotDlg then loads room_devc.csv from the same folder, and its list and
 * painted graph are checked. The second test makes the start fail and checks that
 * FDSRunMonitor.isRunning() reports no run afterwards.
 */
package eltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.jscience.physics.units.SI;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.gui.FDSRunMonitor;
import eltabex.gui.TimeHistoryPlotDlg;
import eltabex.io.TimeHistoryData;
import eltabex.io.fds.FDS;
import melvotra.gui.Graph;
import melvotra.units.UnitDouble;

/** FDS > Run FDS on the stand-in program the preferences point at, then the time history plot. */
public class RunFDSJobTest {

    /**
     * A fresh folder for each test holds the rendered .fds file and the outputs written beside it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startApp() {
        // Every test class in the run shares one application object, so it is created only if no
        // earlier class made it.
        if (EltaBex.getApp() == null)
            new EltaBex();
    }

    @Before
    public void newModel() throws Exception {
        // The model is reset on the event thread so that no settings, records or devices carry
        // over from an earlier test.
        SwingUtilities.invokeAndWait(() -> EltaBex.getApp().getMediator().resetModel());
    }

    /**
     * Depth-first search of the component tree. Each child is tested before its own children are
     * searched, and the first match in component order is returned, or null if there is none.
     */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            // A non-null text filter casts the candidate to JLabel and matches if its text
            // contains the filter. String.valueOf turns a null label text into "null" rather than
            // failing.
            if (type.isInstance(k) && (text == null || String.valueOf(((JLabel) k).getText()).contains(text)))
                return type.cast(k);
            T t = k instanceof Container ? find((Container) k, type, text) : null;
            if (t != null)
                return t;
        }
        return null;
    }

    /** Points the FDS preferences at the stand-in programs under stubs/fds, without Smokeview. */
    private static void pointFDSAtStubs(EltaBex app) {
        // The trailing separator lets the program names be appended directly.
        String stubs = new File("stubs/fds").getAbsolutePath() + File.separator;
        // Both the plain keys and the _x64 keys are set, so the same programs are used whichever
        // key variant the application reads.
        for (String k : new String[] { "", "_x64" }) {
            app.setPreference("FDSLocation" + k, stubs + "fds5");
            app.setPreference("RUNFDSLocation" + k, stubs + "runfds");
        }
        // With RunSV off, the run does not go on to start Smokeview after FDS.
        app.setBooleanPreference("RunSV", false);
    }

    @Test
    public void runsFDSAndPlotsItsDeviceHistory() throws Exception {
        EltaBex app = EltaBex.getApp();
        PyroMod mod = app.getMediator();
        pointFDSAtStubs(app);
        // A 2 s stop time is what the monitor's "2.0s / 2.0s" progress label is checked against
        // below.
        mod.getSimParams().getTime().setStopTime(new UnitDouble(2, SI.SECOND));
        // The DEVC record is written to the input as-is, and it is the source of the TC1 column in
        // room_devc.csv.
        mod.setUnprocessedRecords("&DEVC ID='TC1', QUANTITY='TEMPERATURE', XYZ=0.5,0.5,0.5 /");
        File fds = new File(tmp.getRoot(), "room.fds");
        FDS.newRenderer(mod).renderFile(fds.getPath(), app.getFDSRenderProps());

        FDSRunMonitor mon = new FDSRunMonitor("FDS Simulation", fds.getPath());
        mon.startFDS();
        JTextArea log = find(mon.getContentPane(), JTextArea.class, null);
        // Polls every 100 ms for at most 50 rounds, so the run gets about 5 s to print STOP before
        // the assertion fails with the log as its message.
        for (int i = 0; i < 50 && !log.getText().contains("STOP"); i++)
            Thread.sleep(100);
        assertTrue(log.getText(), log.getText().contains("STOP: FDS completed successfully"));
        assertTrue(find(mon.getContentPane(), JLabel.class, "2.0s / 2.0s") != null);
        assertTrue(!FDSRunMonitor.isRunning());
        // The elapsed-time label is found by its "0:00:" prefix, which only holds while the run
        // stays under one minute.
        JLabel elapsed = find(mon.getContentPane(), JLabel.class, "0:00:");
        String end = elapsed.getText();
        // The label is read again after 1.5 s. An unchanged text shows the clock stopped when the
        // run ended.
        Thread.sleep(1500);
        assertEquals("the elapsed time stops at the end", end, elapsed.getText());
        mon.dispose();

        // The CSV is read from the folder of the .fds file, where the run wrote its device output.
        TimeHistoryPlotDlg plot = new TimeHistoryPlotDlg(app.getMainFrame(),
            new TimeHistoryData(new File(tmp.getRoot(), "room_devc.csv")));
        JList list = find(plot.getContentPane(), JList.class, null);
        assertEquals(1, list.getModel().getSize());
        assertEquals("TC1", list.getModel().getElementAt(0));
        Graph g = find(plot.getContentPane(), Graph.class, null);
        // The graph is sized and painted into an off-screen image, so the plot can be checked
        // without showing the dialog.
        g.setSize(500, 400);
        BufferedImage img = new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB);
        g.paint(img.getGraphics());
        boolean line = false;
        // Scans every pixel for the RGB value 0x004080, with the alpha byte masked off. A single
        // match is enough to show the series was drawn.
        for (int x = 0; x < 500; x++)
            for (int y = 0; y < 400; y++)
                line |= (img.getRGB(x, y) & 0xffffff) == 0x004080;
        assertTrue("the device's series is drawn", line);
        plot.dispose();
    }

    @Test
    public void aRunThatCannotStartIsNotLeftRunning() throws Exception {
        EltaBex app = EltaBex.getApp();
        pointFDSAtStubs(app);
        // The datafile's folder is gone, so FDS cannot be started there.
        File fds = new File(new File(tmp.getRoot(), "gone"), "room.fds");
        FDSRunMonitor mon = new FDSRunMonitor("FDS Simulation", fds.getPath());
        // The error message is answered from the event thread once its dialog is showing.
        javax.swing.Timer closer = new javax.swing.Timer(100, e -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && find((JDialog) w, JOptionPane.class, null) != null)
                    find((JDialog) w, JOptionPane.class, null).setValue(JOptionPane.OK_OPTION);
        });
        closer.start();
        mon.startFDS();
        // The timer is stopped once startFDS returns, so it does not go on closing option dialogs
        // in later tests.
        closer.stop();
        assertTrue("the failed start leaves no run going", !FDSRunMonitor.isRunning());
        mon.dispose();
    }
}
