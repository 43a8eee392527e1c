/*
 * Runs the File menu's jobs (new, open, save as, recent files, FDS import and export, database
 * export, snapshots and opening 2006.2 model files) through the application's own menu items and
 * actions. A rule runs each test body on the event thread, as the menus do. While a job shows a
 * modal dialog, a Swing Timer from answer keeps polling. It records each dialog's title and texts
 * in seen and answers it with a file or a button, so tests can assert on both the result and what
 * was shown. The application is started once with a visible main frame and menu bar, and each test
 * begins from a reset model. Files are written in the old format through an ObjectOutputStream
 * subclass that writes legacy classes under their former names.
 */
package eltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamField;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.jscience.physics.units.SI;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

import eltabex.domain.INamed;
import eltabex.domain.boundcond.mat.Material;
import eltabex.domain.devices.aspiration.Aspirator;
import eltabex.domain.devices.aspiration.AspiratorSampler;
import eltabex.domain.devices.measurers.FlowMeasurer;
import eltabex.domain.devices.sprayers.DryPipe;
import eltabex.domain.devices.sprayers.Sprinkler;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.measure.Measurements;
import eltabex.io.ImportFDSFile;
import eltabex.io.fds.FDS;
import melvotra.units.UnitDouble;

/** The jobs of the File menu, each through the code the menu runs. */
public class FileJobsTest {

    /**
     * Files made here are removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Each test runs on the event thread, as the menus run the jobs. */
    @Rule
    public TestRule onEventThread = (base, d) -> new Statement() {
        // The test body runs inside invokeAndWait. Any throwable is caught there and rethrown on
        // the JUnit thread, so failures are reported normally instead of being lost on the event
        // thread.
        public void evaluate() throws Throwable {
            // A one-element array lets the lambda hand the throwable out, since captured locals
            // must be effectively final.
            Throwable[] err = new Throwable[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    base.evaluate();
                } catch (Throwable t) {
                    err[0] = t;
                }
            });
            if (err[0] != null)
                throw err[0];
        }
    };

    private EltaBex app;
    private PyroMod mod;
    private Timer answerer;
    /** Titles and texts of the modal dialogs the answering timer met. */
    private final List<String> seen = new ArrayList<String>();

    /**
     * Class-level setup is not wrapped by the event-thread rule, so it runs on the JUnit thread.
     * It builds views and the menu bar only when they are missing, so other test classes can share
     * them.
     */
    @BeforeClass
    public static void startApp() {
        if (EltaBex.getApp() == null)
            new EltaBex();
        EltaBex app = EltaBex.getApp();
        if (app.getModelView() == null) { // the main window's views, as showApp lays them out
            app.getMainFrame().getContentPane().add(app.createModelView());
            app.getMainFrame().setSize(900, 700);
            app.getMainFrame().setVisible(true);
        }
        // A missing FDS recent-files menu is taken as the sign that the menu bar was never built.
        if (app.getFDSMRUMenu() == null)
            app.nowCreateMenuBar();
    }

    @Before
    public void model() throws Exception {
        app = EltaBex.getApp();
        mod = app.getMediator();
        // The reset runs through the task manager under "New Model", so each test starts from an
        // empty model.
        mod.getTaskManager().exec(new ResetModelTask(mod), "New Model");
    }

    @After
    public void stopAnswering() {
        if (answerer != null)
            answerer.stop();
    }

    /**
     * An FDS 5 input with one mesh, reaction FOAM and surface BURNER. Its single obstruction is
     * named TABLE by the text after the slash, which is why tests expect "[TABLE]".
     */
    private static final String FDS5 = String.join("\n",
        "&HEAD CHID='room', TITLE='A room' /",
        "&MESH ID='MESH', IJK=10,10,10, XB=0.0,1.0,0.0,1.0,0.0,1.0 /",
        "&REAC ID='FOAM', C=6.3, H=7.1, O=2.1, N=1.0, SOOT_YIELD=0.1 /",
        "&SURF ID='BURNER', HRRPUA=500.0, COLOR='RED' /",
        "&OBST XB=0.2,0.4,0.2,0.4,0.0,0.2, SURF_ID='BURNER' / TABLE",
        "&TAIL /", "");

    /**
     * An older input that uses GRID and PDIM instead of MESH, RGB for colour, and a THCP labelled
     * TC1 that imports as a device.
     */
    private static final String FDS4 = String.join("\n",
        "&HEAD CHID='old', TITLE='An old room' /",
        "&GRID IBAR=10, JBAR=10, KBAR=10 /",
        "&PDIM XBAR0=0.0, XBAR=1.0, YBAR0=0.0, YBAR=1.0, ZBAR0=0.0, ZBAR=1.0 /",
        "&SURF ID='BURNER', HRRPUA=500.0, RGB=1.0,0.0,0.0 /",
        "&THCP XYZ=0.5,0.5,0.9, QUANTITY='TEMPERATURE', LABEL='TC1' /",
        "&TAIL /", "");

    /**
     * Written as ISO-8859-1 bytes. newFile fails if the name already exists in the folder, so each
     * name can be written once per test.
     */
    private File write(String name, String text) throws IOException {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
        return f;
    }

    /**
     * Clears seen, answers any dialog with OK, and runs the import as a task. The import passes
     * only if it succeeded and no dialog appeared at all. seen is the assert message, so it shows
     * what any dialog said.
     */
    private void importFDS(File f) {
        ImportFDSFile task = new ImportFDSFile(app, mod, f.getPath());
        seen.clear();
        // The timer must already be running before exec, because exec may block inside a modal
        // dialog on this same thread.
        Timer t = answer("OK", null);
        mod.getTaskManager().exec(task, "Import FDS File");
        t.stop();
        assertTrue(seen.toString(), task.getSuccess() && seen.isEmpty());
    }

    /**
     * A TreeSet sorts and drops duplicates, so toString gives a stable value such as "[TABLE]"
     * whatever the model's order.
     */
    private static TreeSet<String> names(Iterable<? extends INamed> objs) {
        TreeSet<String> ret = new TreeSet<String>();
        for (INamed o : objs)
            ret.add(o.getName());
        return ret;
    }

    private TreeSet<String> obstNames() {
        TreeSet<String> ret = new TreeSet<String>();
        for (FDSObject o : mod.getObstructions())
            ret.add(o.getName());
        return ret;
    }

    /**
     * Answers the modal dialogs that show until stop(): a file chooser gets the file, any other
     * dialog the button with the given text.
     */
    private Timer answer(final String button, final File file) {
        // Only one answerer polls at a time.
        if (answerer != null)
            answerer.stop();
        // The timer fires on the event thread. A showing modal dialog keeps dispatching events in
        // its own loop, so the timer still fires while the test body sits blocked in that dialog.
        Timer t = answerer = new Timer(150, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
                    // Each answered dialog adds its title followed by every text inside it. For
                    // example, a dialog titled "File Error" with one label "Bad" gives "File Error
                    // Bad".
                    seen.add(((JDialog) w).getTitle() + texts(w));
                    JFileChooser fc = find(w, JFileChooser.class, null);
                    if (fc != null) {
                        // A dialog holding a file chooser gets the given file and is approved.
                        // Otherwise the button with the given text is clicked, and with no such
                        // button the dialog is hidden, which ends its modal loop.
                        fc.setSelectedFile(file);
                        fc.approveSelection();
                    } else if (find(w, AbstractButton.class, button) != null)
                        find(w, AbstractButton.class, button).doClick();
                    else
                        w.setVisible(false);
                }
        });
        t.start();
        return t;
    }

    static String texts(Component c) {
        // Collects each label's and text component's text, every table cell row by row, and then
        // the texts of all children recursively, each preceded by a space.
        String r = c instanceof JLabel ? " " + ((JLabel) c).getText() : c instanceof JTextComponent
            ? " " + ((JTextComponent) c).getText() : "";
        for (int i = 0; c instanceof JTable && i < ((JTable) c).getRowCount(); i++)
            for (int j = 0; j < ((JTable) c).getColumnCount(); j++)
                r += " " + ((JTable) c).getValueAt(i, j);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents())
                r += texts(k);
        return r;
    }

    static <T extends Component> T find(Component c, Class<T> cls, String text) {
        // Depth-first search for the first component of the class. A non-null text casts the match
        // to AbstractButton, so text may be given only when searching for buttons, and chooser
        // searches pass null.
        if (cls.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
            return cls.cast(c);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                T r = find(k, cls, text);
                if (r != null)
                    return r;
            }
        return null;
    }

    /** Picks the item of the File menu that runs the action of the given class. */
    private void fileMenu(String action, String button, File file) {
        JMenuItem item = null;
        // Menu 0 of the bar is searched. An item matches when its action's simple class name
        // equals the string, such as "SaveAsAction". The last match wins, and with no match item
        // stays null and doClick throws.
        for (Component c : app.getMainFrame().getJMenuBar().getMenu(0).getMenuComponents())
            if (c instanceof JMenuItem && ((JMenuItem) c).getAction() != null
                && ((JMenuItem) c).getAction().getClass().getSimpleName().equals(action))
                item = (JMenuItem) c;
        // The answerer starts before the click because the click runs the action on this thread
        // and may open modal dialogs.
        Timer t = answer(button, file);
        item.doClick();
        t.stop();
    }

    @Test
    public void newModelStartsEmptyWithTheShippedLibrary() throws Exception {
        importFDS(write("room.fds", FDS5));
        fileMenu("NewAction", "No", null); // no saving of changes, if asked
        assertTrue(obstNames().isEmpty());
        // After New the model has no grids, while the heat link models come from the library a new
        // model loads.
        assertEquals(0, mod.getGridManager().size());
        assertTrue(mod.getHeatLinkModels().size() > 0);
        // the library a new model offers is the one shipped beside the program
        PyroMod lib = new PyroMod();
        FDS.newParser(PyroMod.DEF_DATABASE_FILEPATH).parseFile(PyroMod.DEF_DATABASE_FILEPATH, lib);
        assertTrue(names(lib.getSurfaceMgr().toCollection()).contains("GYPSUM BOARD"));
    }

    @Test
    public void savedModelOpensAgain() throws Exception {
        importFDS(write("room.fds", FDS5));
        File psm = new File(tmp.getRoot(), "room.psm");
        app.get3DView().setActiveSnapGrid(mod.getGridManager().get("MESH")); // saved with the model
        fileMenu("SaveAsAction", "OK", new File(tmp.getRoot(), "room")); // the extension is added
        // A wrong filename reports the dialogs seen, which shows why the save or open went
        // elsewhere.
        assertEquals(seen.toString(), psm.getPath(), app.getFilename());
        fileMenu("NewAction", "No", null);
        fileMenu("OpenAction", "No", psm); // no saving of changes, if asked
        assertEquals(seen.toString(), psm.getPath(), app.getFilename());
        assertEquals("[TABLE]", obstNames().toString());
        // The snap grid is restored as the very grid object the reopened model holds.
        assertSame(mod.getGridManager().get("MESH"), app.get3DView().getCurrentSnappingGrid());
        assertTrue(names(mod.getSurfaceMgr().toCollection()).contains("BURNER"));
        // File > Recent EltaBex Files opens it again
        fileMenu("NewAction", "No", null);
        // Item 0 of the recent files menu is the model just opened. "No" answers any question
        // about saving the emptied model.
        Timer t = answer("No", null);
        app.getMRUMenu().getItem(0).doClick();
        t.stop();
        assertEquals("[TABLE]", obstNames().toString());
    }

    @Test
    public void aFileThatIsNoModelLeavesTheModel() throws Exception {
        importFDS(write("room.fds", FDS5));
        // The text is no model file. The open must fail with a "File Error" dialog and leave the
        // imported model untouched.
        OpenModelTask task = new OpenModelTask(app, mod, write("notes.psm", "a shopping list\n").getPath());
        Timer t = answer("OK", null);
        mod.getTaskManager().exec(task, "Open Model");
        t.stop();
        // The earlier importFDS checked that seen was empty and nothing cleared it since, so entry
        // 0 is this open's dialog.
        assertTrue(!task.success() && seen.get(0).startsWith("File Error"));
        assertEquals("[TABLE]", obstNames().toString());
        // nor does a text without records import
        ImportFDSFile imp = new ImportFDSFile(app, mod, write("notes.fds", "a shopping list\n").getPath());
        t = answer("OK", null);
        mod.getTaskManager().exec(imp, "Import FDS File");
        t.stop();
        // seen now holds two entries, one from the failed open and one from the failed import.
        assertTrue(!imp.getSuccess() && seen.size() == 2);
        assertEquals("[TABLE]", obstNames().toString());
    }

    @Test
    public void importsAnFDS5File() throws Exception {
        importFDS(write("room.fds", FDS5));
        assertEquals("[TABLE]", obstNames().toString());
        assertEquals(1, mod.getGridManager().size());
        assertTrue(names(mod.getReactions().toCollection()).contains("FOAM"));
        // Importing does not give the model a file name.
        assertEquals(null, app.getFilename());
    }

    @Test
    public void importsAnFDS4File() throws Exception {
        importFDS(write("old.fds", FDS4));
        assertTrue(names(mod.getSurfaceMgr().toCollection()).contains("BURNER"));
        assertEquals("[TC1]", names(mod.getDevices().toCollection()).toString());
        assertTrue(mod.getUnprocessedRecords().contains("&GRID")); // kept as text, as other records
        assertFalse(mod.getUnprocessedRecords().contains("&TAIL"));
    }

    /** Writes the 2006.2 model as that version stored it: its classes under their names of then. */
    private static class Legacy2006Output extends ObjectOutputStream {
        Legacy2006Output(OutputStream out) throws IOException { super(out); }

        /**
         * Maps class names in both dotted and slash form back to their old packages. For example,
         * "eltabex.legacy_2006_2.domain.Wall" becomes "eltabex.domain.Wall",
         * "eltabex.legacy_2006_2.melvotra.X" becomes "melvotra.X", and
         * "Leltabex/legacy_2006_2/domain/Material;" becomes "Leltabex/domain/Material;". The
         * melvotra forms are replaced first so their prefix is stripped whole.
         */
        private static String old(String s) {
            return s.replace("eltabex.legacy_2006_2.melvotra.", "melvotra.").replace("legacy_2006_2.", "")
                .replace("eltabex/legacy_2006_2/melvotra/", "melvotra/").replace("legacy_2006_2/", "");
        }

        @Override
        protected void writeClassDescriptor(ObjectStreamClass d) throws IOException {
            // Classes outside the legacy package are written by the standard descriptor code.
            if (!d.getName().contains("legacy_2006_2")) {
                super.writeClassDescriptor(d);
                return;
            }
            // Writes the descriptor by hand in the stream's own layout, so the file names the old
            // classes: the name, the serialVersionUID, a flags byte, the field count, then each
            // field's type code and name.
            writeUTF(old(d.getName()));
            writeLong(d.getSerialVersionUID());
            int writeMethod = 0;
            try {
                // getDeclaredMethod finds only a writeObject declared in the class itself, which
                // is the only kind the stream format flags.
                d.forClass().getDeclaredMethod("writeObject", ObjectOutputStream.class);
                writeMethod = 1;
            } catch (NoSuchMethodException e) {
            }
            writeByte(writeMethod | 2 | (d.forClass().isEnum() ? 0x10 : 0)); // SC_WRITE_METHOD, SERIALIZABLE, ENUM
            writeShort(d.getFields().length);
            for (ObjectStreamField f : d.getFields()) {
                writeByte(f.getTypeCode());
                writeUTF(f.getName());
                // Object fields also carry their type signature, renamed the same way and written
                // as an object just as the standard writer writes it.
                if (!f.isPrimitive())
                    writeObject(old(f.getTypeString()));
            }
        }
    }

    /** Saves the old model as a 2006.2 model file would hold it. */
    private File save2006_2(eltabex.legacy_2006_2.PyroMod old) throws IOException {
        File psm = new File(tmp.getRoot(), "old.psm");
        try (ObjectOutputStream out = new Legacy2006Output(new FileOutputStream(psm))) {
            // The header goes as raw bytes ahead of the object data, followed by the model and
            // three further values in a fixed order.
            out.write("PSM0020".getBytes("ISO-8859-1"));
            out.writeObject(old.ser);
            out.writeDouble(0.25);
            out.writeBoolean(true);
            out.writeObject(null);
        }
        return psm;
    }

    @Test
    public void opensA2006_2Model() throws Exception {
        eltabex.legacy_2006_2.PyroMod old = new eltabex.legacy_2006_2.PyroMod();
        // The legacy model is filled by the legacy reader from the FDS 4 text, so the saved file
        // carries real content.
        assertTrue(old.readFDSFile(write("old.fds", FDS4).getPath()));
        File psm = save2006_2(old);
        OpenModelTask task = new OpenModelTask(app, mod, psm.getPath());
        Timer t = answer("Yes", null); // with a backup of the old file
        mod.getTaskManager().exec(task, "Open Model");
        t.stop();
        assertTrue(seen.toString(), task.success());
        // Opening with a backup leaves the old file beside the new one with ".bak" appended.
        assertTrue(new File(psm.getPath() + ".bak").isFile());
        assertTrue(names(mod.getSurfaceMgr().toCollection()).contains("BURNER"));
        assertEquals("[TC1]", names(mod.getDevices().toCollection()).toString());
    }

    /** File > Export FDS File, then File > New and File > Import FDS File of what was written. */
    private void exportAndImportAgain() throws Exception {
        File out = new File(tmp.getRoot(), "out.fds");
        Timer t = answer("OK", out);
        // writeFDSFile returns the file the chooser was answered with. The model is then reset and
        // that file imported, round-tripping through export.
        assertEquals(out, app.writeFDSFile());
        t.stop();
        mod.getTaskManager().exec(new ResetModelTask(mod), "New Model");
        importFDS(out);
    }

    @Test
    public void exportedFDSFileReadsBackToTheSameRecords() throws Exception {
        importFDS(write("room.fds", FDS5));
        // The full FDS rendering before export must equal the rendering after re-import, so no
        // record is lost or changed on the way.
        String before = FDS.newRenderer(mod).renderAllObjects(app.getFDSRenderProps());
        assertTrue(before, before.contains("&OBST") && before.contains("&SURF ID='BURNER'"));
        exportAndImportAgain();
        assertEquals(before, FDS.newRenderer(mod).renderAllObjects(app.getFDSRenderProps()));
    }

    @Test
    public void sprinklersOnADryPipeExportItsControls() throws Exception {
        importFDS(write("sprk.fds", String.join("\n", "&MESH IJK=10,10,10, XB=0.0,1.0,0.0,1.0,0.0,1.0 /",
            "&PART ID='WATER', WATER=.TRUE. /",
            "&PROP ID='K-11', QUANTITY='SPRINKLER LINK TEMPERATURE', PART_ID='WATER', FLOW_RATE=60.0 /",
            "&PROP ID='QR', QUANTITY='SPRINKLER LINK TEMPERATURE', PART_ID='WATER', FLOW_RATE=80.0 /",
            "&DEVC ID='S1', XYZ=0.3,0.3,0.9, PROP_ID='K-11' /", "&DEVC ID='S2', XYZ=0.7,0.3,0.9, PROP_ID='K-11' /",
            "&DEVC ID='S3', XYZ=0.5,0.7,0.9, PROP_ID='QR' /", "&TAIL /", "")));
        // A dry pipe with a 45 s delay takes S1 and S2. S3 stays off it, so the expected text has
        // controls for S1 and S2 and a plain record for S3.
        DryPipe pipe = new DryPipe("DRYPIPE", new UnitDouble(45, SI.SECOND));
        mod.getDevices().taskAdd(pipe).run();
        ((Sprinkler) mod.getDevices().get("S1")).setDryPipe(pipe);
        ((Sprinkler) mod.getDevices().get("S2")).setDryPipe(pipe);
        File out = new File(tmp.getRoot(), "out.fds");
        Timer t = answer("OK", out);
        assertEquals(out, app.writeFDSFile());
        t.stop();
        String text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        // The expected records are an ANY control over both sprinklers, a TIME_DELAY of 45 on it,
        // and per sprinkler an ALL control joining its link with the delay, plus a spray device
        // driven by that control.
        for (String rec : new String[] { "&PROP ID='K-11', QUANTITY='SPRINKLER LINK TEMPERATURE'/",
            "&DEVC ID='S1', PROP_ID='K-11', XYZ=0.3,0.3,0.9/",
            "&CTRL ID='DRYPIPE', FUNCTION_TYPE='ANY', INPUT_ID='S1','S2'/",
            "&CTRL ID='DRYPIPE_DELAY', FUNCTION_TYPE='TIME_DELAY', INPUT_ID='DRYPIPE', DELAY=45./",
            "&CTRL ID='S1_DRYPIPE', FUNCTION_TYPE='ALL', INPUT_ID='S1','DRYPIPE_DELAY'/",
            "&CTRL ID='S2_DRYPIPE', FUNCTION_TYPE='ALL', INPUT_ID='S2','DRYPIPE_DELAY'/",
            "&DEVC ID='S2_SPRAY', PROP_ID='K-112', QUANTITY='CONTROL', CTRL_ID='S2_DRYPIPE', XYZ=0.7,0.3,0.9/",
            "&PROP ID='QR', QUANTITY='SPRINKLER LINK TEMPERATURE', PART_ID='WATER', FLOW_RATE=80./",
            "&DEVC ID='S3', PROP_ID='QR', XYZ=0.5,0.7,0.9/" })
            assertTrue(text, text.contains(rec));
    }

    @Test
    public void exportsTheSurfaceAndReactionDatabases() throws Exception {
        importFDS(write("room.fds", FDS5));
        File surfs = new File(tmp.getRoot(), "surfaces.fds"), reacs = new File(tmp.getRoot(), "reactions.fds");
        // The reactions file is chosen with its extension and the surfaces file without one, so
        // both naming paths are exercised.
        Timer t = answer("OK", new File(tmp.getRoot(), "surfaces")); // the extension is added
        app.new ExportSurfaceDatabaseFileAction().actionPerformed(null);
        t.stop();
        t = answer("OK", reacs);
        app.new ExportReactionDatabaseFileAction().actionPerformed(null);
        t.stop();
        // Both exported files are parsed into one fresh model. Its empty obstructions show that
        // the database exports hold no geometry.
        PyroMod lib = new PyroMod();
        FDS.newParser(surfs.getPath()).parseFile(surfs.getPath(), lib);
        FDS.newParser(reacs.getPath()).parseFile(reacs.getPath(), lib);
        assertTrue(names(lib.getSurfaceMgr().toCollection()).contains("BURNER"));
        assertTrue(names(lib.getReactions().toCollection()).contains("FOAM"));
        assertTrue(names(lib.getObstructions()).isEmpty());
    }

    private void snapshot(File f, boolean png) {
        // Sets the preferences the snapshot action reads: last path, 64 by 48 size, the POV file
        // flag, and a megapov location under the temporary folder. The png flag picks between the
        // two cases tested: true yields the image, false the POV-Ray scene beside it.
        app.setPreference("File.lastAbs.ScreenShot", f.getPath());
        app.setPreference("File.screenShot.width", "64");
        app.setPreference("File.screenShot.height", "48");
        app.setBooleanPreference("File.screenShot.pyroButton", png);
        app.setBooleanPreference("File.screenShot.POVFile", true);
        app.setPreference("MPOVLocation", new File(tmp.getRoot(), "megapov").getPath());
        Timer t = answer("OK", null);
        app.new ScreenShotAction().actionPerformed(null);
        t.stop();
    }

    @Test
    public void takesAPNGSnapshot() throws Exception {
        File png = new File(tmp.getRoot(), "shot.png");
        snapshot(png, true);
        BufferedImage img = ImageIO.read(png);
        assertEquals(64, img.getWidth());
        assertEquals(48, img.getHeight());
    }

    @Test
    public void writesThePOVRayScene() throws Exception {
        importFDS(write("room.fds", FDS5));
        snapshot(new File(tmp.getRoot(), "shot.png"), false);
        // The scene file takes the snapshot's name with a .pov extension.
        String pov = new String(Files.readAllBytes(new File(tmp.getRoot(), "shot.pov").toPath()), "ISO-8859-1");
        assertTrue(pov, pov.startsWith("camera{"));
        // The box corners are TABLE's XB: x 0.2 to 0.4, y 0.2 to 0.4, z 0.0 to 0.2.
        assertTrue(pov, pov.contains("box{ < 0.2, 0.2, 0.0>, < 0.4, 0.4, 0.2>"));
    }

    @Test
    public void aTitleWithAnApostropheReadsBack() throws Exception {
        // The apostrophe sits inside double quotes, and after export and re-import the title must
        // come back unchanged.
        importFDS(write("room.fds", FDS5.replace("TITLE='A room'", "TITLE=\"Bob's room\"")));
        exportAndImportAgain();
        assertEquals("Bob's room", mod.getSimParams().getJobTitle());
    }

    @Test
    public void importsASamplerWithoutIDIntoItsAspirator() throws Exception {
        // The sampler line has no ID and names its aspirator ASP through DEVC_ID, so it must end
        // up among ASP's sampler lines.
        importFDS(write("asp.fds", String.join("\n", "&MESH IJK=10,10,10, XB=0.0,1.0,0.0,1.0,0.0,1.0 /",
            "&DEVC ID='ASP', XYZ=0.5,0.5,0.9, QUANTITY='aspiration' /",
            "&DEVC XYZ=0.2,0.2,0.9, QUANTITY='soot density', DEVC_ID='ASP', FLOWRATE=0.1, DELAY=5.0 /",
            "&TAIL /", "")));
        Aspirator asp = (Aspirator) mod.getDevices().get("ASP");
        assertEquals(1, asp.getSamplerLines().size());
        assertTrue(asp.getSamplerLines().iterator().next().d_sampler instanceof AspiratorSampler);
    }

    @Test
    public void materialsSharingALaterResidueGetTheSameOne() throws Exception {
        // CHAR is defined after PINE and OAK, which both name it as residue. Both must end up with
        // the same Material object.
        importFDS(write("matl.fds", String.join("\n", "&MESH IJK=10,10,10, XB=0.0,1.0,0.0,1.0,0.0,1.0 /",
            "&MATL ID='PINE', DENSITY=500.0, N_REACTIONS=1, A=1.0E10, E=1.0E5, NU_RESIDUE=0.2, RESIDUE='CHAR' /",
            "&MATL ID='OAK', DENSITY=700.0, N_REACTIONS=1, A=1.0E10, E=1.0E5, NU_RESIDUE=0.3, RESIDUE='CHAR' /",
            "&MATL ID='CHAR', DENSITY=100.0 /", "&TAIL /", "")));
        Material charMat = mod.getMaterialMgr().get("CHAR");
        assertTrue(mod.getMaterialMgr().get("PINE").getResidues().contains(charMat));
        assertTrue(mod.getMaterialMgr().get("OAK").getResidues().contains(charMat));
    }

    @Test
    public void aMaterialWhoseTwoReactionsLeaveOneResidueImports() throws Exception {
        importFDS(write("matl.fds", String.join("\n", "&MESH IJK=10,10,10, XB=0.0,1.0,0.0,1.0,0.0,1.0 /",
            "&MATL ID='PINE', DENSITY=500.0, N_REACTIONS=2, A=1.0E10,2.0E10, E=1.0E5,1.2E5,",
            "  NU_RESIDUE=0.2,0.1, RESIDUE='CHAR','CHAR' /", "&MATL ID='CHAR', DENSITY=100.0 /", "&TAIL /", "")));
        assertTrue(mod.getMaterialMgr().get("PINE").hasValidResidues());
    }

    @Test
    public void importsAnFDS4FlowMeasurer() throws Exception {
        // The added THCP has its two x values in XB equal (0.5,0.5), and the resulting rectangle
        // is expected to lie in plane 0.
        importFDS(write("old.fds", FDS4.replace("&TAIL",
            "&THCP XYZ=0.5,0.5,0.5, XB=0.5,0.5,0.0,1.0,0.0,0.5, QUANTITY='volume flow', LABEL='F1' /\n&TAIL")));
        FlowMeasurer flow = (FlowMeasurer) mod.getDevices().get("F1");
        assertEquals(Measurements.VOLUME_FLOW, flow.getMeasurement());
        assertEquals(0, flow.getRect().getPlane());
    }

    /** A model saved while a texture it uses is missing from the texture pool opens again. */
    @Test
    public void aModelWhoseTextureFileIsGoneOpensAgain() throws Exception {
        // nanoTime makes the name unique, because the texture directory outlives the temporary
        // folder.
        File png = tmp.newFile("gone" + System.nanoTime() + ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        String name = mod.getTextureDB().addToDB(png).getTexID();
        eltabex.domain.boundcond.surf.Surface wall = new eltabex.domain.boundcond.surf.Surface("WALL");
        mod.getSurfaceMgr().taskAdd(wall).run();
        wall.setTexture(new eltabex.domain.texture.TextureInfo(name));
        // Removes the image and its .xml under the ID addToDB returned, so the surface refers to a
        // texture the pool no longer holds when the model is saved.
        new File(eltabex.domain.texture.TextureDB.getTexDir(), name).delete();
        new File(eltabex.domain.texture.TextureDB.getTexDir(), name + ".xml").delete();
        File psm = new File(tmp.getRoot(), "walls.psm");
        fileMenu("SaveAsAction", "OK", psm);
        fileMenu("NewAction", "No", null);
        fileMenu("OpenAction", "No", psm);
        assertEquals(seen.toString(), psm.getPath(), app.getFilename());
        assertTrue(names(mod.getSurfaceMgr().toCollection()).contains("WALL"));
    }

    /**
     * A 2006.2 model whose texture database holds several textures, one of them without its image, opens,
     * and the surface using that texture goes without it.
     */
    @Test
    public void opensA2006_2ModelWithATextureWithoutItsImage() throws Exception {
        File dir = eltabex.legacy_2006_2.TextureDB.getTexDir();
        String stamp = "old" + System.nanoTime();
        // Names carry a unique stamp because the legacy texture directory is shared across runs.
        File[] jpgs = { new File(dir, stamp + "a.jpg"), new File(dir, stamp + "b.jpg"), new File(dir, stamp + "c.jpg") };
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpgs[0]);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpgs[1]);
        // The third file holds bytes that are no image, which is the broken texture.
        Files.write(jpgs[2].toPath(), new byte[] { 1, 2, 3 }); // no image to write
        eltabex.legacy_2006_2.PyroMod old = new eltabex.legacy_2006_2.PyroMod();
        assertTrue(old.readFDSFile(write("old.fds", FDS4).getPath()));
        // Legacy material TEXD uses the broken c.jpg texture.
        old.getMaterials().taskAdd(new eltabex.legacy_2006_2.domain.Material("TEXD", java.awt.Color.GRAY,
            new eltabex.legacy_2006_2.domain.TextureInfo(stamp + "c.jpg"))).run();
        File psm = save2006_2(old);
        // The texture files and their .xml entries are deleted after saving, so anything found on
        // disk later was written during the open.
        for (File f : jpgs) {
            f.delete();
            new File(f.getPath() + ".xml").delete();
        }
        OpenModelTask task = new OpenModelTask(app, mod, psm.getPath());
        Timer t = answer("Yes", null);
        mod.getTaskManager().exec(task, "Open Model");
        t.stop();
        assertTrue(seen.toString(), task.success());
        // a.jpg and b.jpg exist again after opening, so opening writes the readable textures back
        // from the model file.
        assertTrue(jpgs[0].isFile() && jpgs[1].isFile());
    }

    /** A copy of a 2006.2 object has its own events and face surfaces. */
    @Test
    public void aCopiedLegacyObjectLeavesTheOriginalAsItWas() {
        eltabex.legacy_2006_2.domain.Material burner = new eltabex.legacy_2006_2.domain.Material("BURNER", null);
        eltabex.legacy_2006_2.domain.Wall wall = new eltabex.legacy_2006_2.domain.Wall(burner);
        // The copy's first event list gets an event and its material 0 is replaced. The original
        // must keep an empty list and its BURNER material.
        eltabex.legacy_2006_2.domain.Wall copy = (eltabex.legacy_2006_2.domain.Wall) wall.clone();
        ((eltabex.legacy_2006_2.domain.TimeActivationEventList) copy.getEventsOfType(0)).getAllEvents()
            .add(new eltabex.legacy_2006_2.domain.TimeActivationEvent());
        copy.setMaterial(0, new eltabex.legacy_2006_2.domain.Material("INERT", null));
        assertTrue(((eltabex.legacy_2006_2.domain.TimeActivationEventList) wall.getEventsOfType(0)).getAllEvents().isEmpty());
        assertSame(burner, wall.getMaterial(0));
    }
}
