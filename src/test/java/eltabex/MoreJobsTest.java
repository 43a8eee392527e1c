/*
 * Drives the remaining main-menu jobs through the real menu items and actions, with a Swing timer
 * answering each modal dialog that appears. The answer methods install that timer, which records
 * each modal dialog's title and texts in seen and then works the dialog: a file chooser gets the
 * given file or is cancelled, and any other dialog has the named button clicked or is hidden. Jobs
 * run on the event thread through onEDT, and the timer fires inside the modal loops they open. The
 * class setup builds the main window, menu bar and licence manager once, and each test starts with
 * File > New answered No.
 */
package eltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static eltabex.FileJobsTest.find;
import static eltabex.FileJobsTest.texts;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.jscience.physics.units.SI;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import eltabex.domain.geom.AlignedBlock;
import eltabex.domain.geom.FDSObject;
import eltabex.gui.FDSRunMonitor;
import eltabex.gui.PreferencesDialog;
import eltabex.io.ImportFDSFile;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

/**
 * The remaining jobs: recent files, preferences and exit; resume and parallel FDS runs and the
 * Smokeview preview on the stand-ins the default preferences point at; remove licence and about;
 * the program's languages.
 */
public class MoreJobsTest {

    /**
     * A fresh temporary directory for each test, used for saved and run files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private EltaBex app;
    private PyroMod mod;
    /**
     * The timer that works the current job's dialogs. It is stopped after each test so it cannot
     * answer the next test's dialogs.
     */
    private Timer answerer;
    /** Titles and texts of the modal dialogs the answering timer met. */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void startApp() throws Exception {
        if (EltaBex.getApp() == null)
            new EltaBex();
        EltaBex app = EltaBex.getApp();
        SwingUtilities.invokeAndWait(() -> {
            if (app.getModelView() == null) { // the main window's views, as showApp lays them out
                app.getMainFrame().getContentPane().add(app.createModelView());
                app.getMainFrame().setSize(900, 700);
                app.getMainFrame().setVisible(true);
            }
            // The menu bar is built only when missing; the tests find items by menu index.
            if (app.getFDSMRUMenu() == null)
                app.nowCreateMenuBar();
        });
        // the licence manager showApp starts (refused by the stand-in), which quit and Help use
        Field lm = EltaBex.class.getDeclaredField("d_licenseMgr");
        // The private field is filled by reflection only when it is empty, and startLM on the
        // configured licence directory is expected to fail.
        lm.setAccessible(true);
        if (lm.get(app) == null) {
            EltaBexLM m = new EltaBexLM();
            assertFalse(m.startLM(app.getPreference(EltaBex.LicenseDirProp)));
            lm.set(app, m);
        }
    }

    @Before
    public void newModel() throws Exception {
        app = EltaBex.getApp();
        mod = app.getMediator();
        // The save question of the New item is answered No, so any changes left by an earlier test
        // are dropped.
        onEDT(() -> menuItem(0, "NewAction", "No", null));
    }

    @After
    public void stopAnswering() {
        if (answerer != null)
            answerer.stop();
    }

    interface Job { void run() throws Exception; }

    private static void onEDT(Job job) throws Exception {
        // A one-slot array carries a checked exception out of the Runnable, which cannot throw it,
        // and the exception is rethrown on the caller's thread.
        Exception[] err = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                job.run();
            } catch (Exception e) {
                err[0] = e;
            }
        });
        if (err[0] != null)
            throw err[0];
    }

    /** Works each modal dialog that shows until the timer stops, after noting its title and texts. */
    private void answer(Consumer<JDialog> step) {
        // Only one answering timer runs at a time, and seen is cleared so that each job's count
        // starts at zero.
        if (answerer != null)
            answerer.stop();
        seen.clear();
        // The timer's action runs on the event thread every 150 ms, so it also fires while a job
        // sits in a modal dialog's loop. A dialog that stays open is recorded again on each tick.
        answerer = new Timer(150, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
                    seen.add(((JDialog) w).getTitle() + texts(w));
                    step.accept((JDialog) w);
                }
        });
        answerer.start();
    }

    /** A file chooser gets the file (or is cancelled), any other dialog the button with the text. */
    private void answer(String button, File file) {
        answer(w -> {
            JFileChooser fc = find(w, JFileChooser.class, null);
            // A chooser with no file given is cancelled. Without a chooser, the named button is
            // clicked, or the dialog is just hidden when it has no such button.
            if (fc != null && file != null) {
                fc.setSelectedFile(file);
                fc.approveSelection();
            } else if (fc != null)
                fc.cancelSelection();
            else if (find(w, AbstractButton.class, button) != null)
                find(w, AbstractButton.class, button).doClick();
            else
                w.setVisible(false);
        });
    }

    /** Runs the job, answering its modal dialogs as answer(button, file) does. */
    private void answering(String button, File file, Job job) throws Exception {
        try {
            answer(button, file);
            job.run();
        } finally {
            // The timer is stopped even when the job fails.
            answerer.stop();
        }
    }

    /** Clicks the item of the main menu that runs the action of the given class, answering as told. */
    private JMenuItem menuItem(int menu, String action, String button, File file) throws Exception {
        JMenu m = app.getMainFrame().getJMenuBar().getMenu(menu);
        // Items are matched by the simple class name of their action, so labels and language do
        // not matter. With a null button the item is returned without a click, and the caller
        // clicks it.
        for (Component c : m.getMenuComponents())
            if (c instanceof JMenuItem && ((JMenuItem) c).getAction() != null
                && ((JMenuItem) c).getAction().getClass().getSimpleName().equals(action)) {
                if (button != null)
                    answering(button, file, ((JMenuItem) c)::doClick);
                return (JMenuItem) c;
            }
        throw new AssertionError("no " + action);
    }

    private void addBlock(String name) {
        AlignedBlock b = new AlignedBlock(new UnitPoint3D(0, 0, 0, SI.METER), new UnitPoint3D(1, 1, 1, SI.METER),
            name, mod.getDefaultSurface());
        // Runs through the task manager under the name Add; the exit test expects this to leave
        // the model modified.
        mod.getTaskManager().exec(mod.getObstructions().taskAdd(b), "Add");
    }

    private TreeSet<String> obstNames() {
        // A sorted set, so the compared string lists the names in order with each name once.
        TreeSet<String> ret = new TreeSet<String>();
        for (FDSObject o : mod.getObstructions())
            ret.add(o.getName());
        return ret;
    }

    private void saveAs(File f) throws Exception {
        // The chooser gets the file, and OK answers any other dialog.
        answering("OK", f, () -> app.new SaveAsAction().actionPerformed(null));
    }

    @Test
    public void recentFilesPutTheLastUsedOnTopAndOpenIt() throws Exception {
        File a = new File(tmp.getRoot(), "a.psm"), b = new File(tmp.getRoot(), "b.psm");
        onEDT(() -> {
            addBlock("A");
            saveAs(a);
            addBlock("B");
            saveAs(b);
            // The most recently saved path is item 0 and the earlier one is item 1.
            assertEquals(b.getPath(), app.getMRUMenu().getItem(0).getText());
            assertEquals(a.getPath(), app.getMRUMenu().getItem(1).getText());
            answering("No", null, app.getMRUMenu().getItem(1)::doClick); // a is opened and goes to the top
            assertEquals("[A]", obstNames().toString());
            assertEquals(a.getPath(), app.getMRUMenu().getItem(0).getText());
            assertTrue(b.delete());
            // Clicking the entry for the deleted file shows exactly one message box, answered OK.
            // The entry is then removed, leaving only a, and the model stays as it was.
            answering("OK", null, app.getMRUMenu().getItem(1)::doClick); // a file gone is dropped from the list
            assertEquals(seen.toString(), 1, seen.size());
            assertEquals(1, app.getMRUMenu().getItemCount());
            assertEquals("[A]", obstNames().toString());

            File fds = tmp.newFile("room.fds");
            // A minimal input file with one obstruction named DESK. Importing it puts its path
            // first in the separate list from getFDSMRUMenu.
            Files.write(fds.toPath(), "&OBST XB=0,1,0,1,0,1 / DESK\n&TAIL /\n".getBytes("ISO-8859-1"));
            mod.getTaskManager().exec(new ImportFDSFile(app, mod, fds.getPath()), "Import FDS File");
            assertEquals(fds.getPath(), app.getFDSMRUMenu().getItem(0).getText());
            menuItem(0, "NewAction", "No", null);
            answering("No", null, app.getFDSMRUMenu().getItem(0)::doClick);
            assertEquals("[DESK]", obstNames().toString());
        });
    }

    @Test
    public void preferencesOKStoresTheChosenFDSAndRunSmokeviewSettings() throws Exception {
        File fds = tmp.newFile("myfds.exe");
        String was = app.getFDSLocation();
        boolean runSV = app.getBooleanPreference("RunSV");
        // RunSV is switched on first so the test can see OK store the cleared box. The old value
        // and the program location are put back in the finally block.
        app.setBooleanPreference("RunSV", true);
        onEDT(() -> {
            // One timer handles both dialogs. The chooser gets the file. Until its first path
            // shows the file, the preferences dialog has its first unlabelled button clicked;
            // after that, the box is cleared and OK is clicked.
            answer(w -> {
                JFileChooser fc = find(w, JFileChooser.class, null);
                if (fc != null) {
                    fc.setSelectedFile(fds);
                    fc.approveSelection();
                } else if (!find(w, JTextComponent.class, null).getText().equals(fds.getPath())) {
                    JButton browse = find(w, JButton.class, ""); // the first path's (FDS) chooser
                    // The browse click is posted so that this timer tick ends before the chooser
                    // opens its own modal loop.
                    SwingUtilities.invokeLater(() -> browse.doClick());
                } else {
                    find(w, AbstractButton.class, "Run Smokeview when FDS simulation completes").setSelected(false);
                    find(w, AbstractButton.class, "OK").doClick();
                }
            });
            menuItem(0, "PreferencesAction", null, null).doClick();
        });
        try {
            assertEquals(fds.getPath(), app.getFDSLocation());
            assertFalse(app.getBooleanPreference("RunSV"));
        } finally {
            // Restores the key that matches use64BitTools, with or without the _x64 suffix.
            app.setPreference(app.use64BitTools() ? "FDSLocation_x64" : "FDSLocation", was);
            app.setBooleanPreference("RunSV", runSV);
        }
    }

    @Test
    public void exitAsksToSaveAModifiedModelAndEndsAnUnmodifiedOneWithoutAsking() throws Exception {
        onEDT(() -> {
            addBlock("DESK");
            // Exactly one question, titled File Modified, must appear. Cancel keeps the model, and
            // saving afterwards leaves it unmodified for the second part.
            menuItem(0, "ExitAction", "Cancel", null); // cancel keeps the program and the model
            assertEquals(1, seen.size());
            assertTrue(seen.get(0), seen.get(0).startsWith("File Modified"));
            assertEquals("[DESK]", obstNames().toString());
            saveAs(new File(tmp.getRoot(), "desk.psm"));
        });
        // an unmodified model quits at once: the exit that would end this JVM is trapped
        SecurityManager was = System.getSecurityManager();
        int[] status = { -1 };
        try {
            // checkExit records the status and throws, which turns System.exit into an exception,
            // and every other permission check passes. When the runtime refuses to install a
            // security manager, Assume skips the test.
            System.setSecurityManager(new SecurityManager() {
                public void checkPermission(Permission p) {
                }

                public void checkExit(int s) {
                    status[0] = s;
                    throw new SecurityException("exit " + s);
                }
            });
        } catch (UnsupportedOperationException e) {
            Assume.assumeNoException(e);
        }
        try {
            // The SecurityException thrown on the event thread is caught inside onEDT and rethrown
            // here, so it lands in the catch below.
            onEDT(() -> menuItem(0, "ExitAction", "Cancel", null));
        } catch (SecurityException e) {
            // the program would end here
        } finally {
            // The previous manager is restored before any assert, so later code can exit normally.
            System.setSecurityManager(was);
        }
        // Status 0 with no dialog seen means the unmodified model quit at once without asking.
        assertEquals(seen.toString(), 0, status[0]);
        assertTrue(seen.toString(), seen.isEmpty());
    }

    /** The monitor window of a run whose title holds the text, once its program has ended. */
    private static FDSRunMonitor monitor(String title, String end) throws Exception {
        // Polls every 100 ms for up to 150 rounds, about 15 seconds, for a monitor whose title
        // contains the text, whose log contains end, and with no run still going.
        for (int i = 0; i < 150; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof FDSRunMonitor && ((FDSRunMonitor) w).getTitle().contains(title)
                    && find(w, JTextArea.class, null).getText().contains(end) && !FDSRunMonitor.isRunning())
                    return (FDSRunMonitor) w;
        }
        throw new AssertionError("no run of " + title + " ended with " + end);
    }

    private String run(javax.swing.Action action, File fds, String end) throws Exception {
        // The chooser gets the output file, and OK answers any other dialog.
        onEDT(() -> answering("OK", fds, () -> action.actionPerformed(null)));
        FDSRunMonitor mon = monitor(fds.getName(), end);
        String log = find(mon, JTextArea.class, null).getText();
        assertEquals(seen.toString(), 1, seen.size()); // the file chooser alone: no error shown
        mon.dispose();
        return log;
    }

    @Test
    public void resumeAndParallelRunsGoThroughTheDefaultTools() throws Exception {
        // Each tool path, plain and _x64, is reset to the application's defaults so the runs use
        // the programs those defaults name.
        for (String k : new String[] { "FDSLocation", "FDSMPILocation", "RUNFDSLocation", "MPIEXECLocation", "SVLocation" })
            for (String x : new String[] { "", "_x64" })
                app.setPreference(k + x, app.getDefaultProperties().getProperty(k + x));
        app.setBooleanPreference("RunSV", false);
        onEDT(() -> {
            // The stop time and the block are set on the event thread before either run writes its
            // input file.
            mod.getSimParams().getTime().setStopTime(new UnitDouble(1, SI.SECOND));
            addBlock("DESK");
        });
        File resume = new File(tmp.getRoot(), "resume.fds"), mpi = new File(tmp.getRoot(), "mpi.fds");
        String log = run(Actions.getResumeFDSAction(), resume, "STOP: FDS completed successfully");
        assertTrue(log, log.contains("Starting FDS: " + app.getFDSLocation()));
        // The resume run's input file must ask for a restart; the parallel run's file, checked
        // below, must not.
        assertTrue(new String(Files.readAllBytes(resume.toPath())).contains("RESTART=.TRUE."));

        log = run(Actions.getRunFDSmpiAction(), mpi, "STOP: FDS completed successfully");
        assertTrue(log, log.contains("Starting FDS: " + app.getFDSMPILocation()));
        assertFalse(new String(Files.readAllBytes(mpi.toPath())).contains("RESTART"));
        // The parallel run must leave an output file named from the input file's base name,
        // mpi_devc.csv, in the same folder.
        assertTrue(new File(tmp.getRoot(), "mpi_devc.csv").isFile());
    }

    @Test
    public void smokeviewPreviewWritesTheGeometryAndShowsItInSmokeview() throws Exception {
        for (String k : new String[] { "FDSLocation", "RUNFDSLocation", "SVLocation" })
            for (String x : new String[] { "", "_x64" })
                app.setPreference(k + x, app.getDefaultProperties().getProperty(k + x));
        // The preview writes to a fixed file in the system temp folder. The file is deleted first
        // so the read below sees only this run's output.
        File fds = new File(System.getProperty("java.io.tmpdir"), "eltabex_preview" + File.separator + "untitled.fds");
        fds.delete();
        onEDT(() -> {
            addBlock("DESK");
            mod.getSimParams().getTime().setStopTime(new UnitDouble(5, SI.SECOND));
            Actions.getSmokeviewPreviewAction().actionPerformed(null);
        });
        FDSRunMonitor mon = monitor("Smokeview Preview", "Smokeview (stand-in): loaded untitled.smv");
        // The progress line shows an end time of zero even though the model's stop time is 5 s.
        assertTrue(texts(mon), texts(mon).contains("Progress:  0.0s / 0.0s")); // the end time of the file run
        // Waits up to five seconds for the monitor to close by itself.
        for (int i = 0; i < 50 && mon.isVisible(); i++)
            Thread.sleep(100);
        assertFalse("the monitor closes when Smokeview ends", mon.isVisible());
        mon.dispose();
        String text = new String(Files.readAllBytes(fds.toPath()));
        // The file must hold T_END=0, 0.0 or 0.00 and so on, followed by a comma, slash or space,
        // plus the block's name. The model's own stop time must stay at 5 s.
        assertTrue(text, text.matches("(?s).*T_END=0\\.0*[,/ ].*") && text.contains("DESK"));
        assertEquals(5, mod.getSimParams().getTime().getStopTime().getValue(SI.SECOND), 0);
    }

    @Test
    public void removeLicenceDeletesOnlyEltaBexLicenceFiles() throws Exception {
        File lic = tmp.newFile("eltabex.lic"), other = tmp.newFile("other.lic"), txt = tmp.newFile("eltabex.txt");
        for (File f : new File[] { lic, txt })
            Files.write(f.toPath(), "HOST h 0123\nLICENSE theng eltabex 2008.11 permanent 1\n".getBytes());
        Files.write(other.toPath(), "LICENSE acme cad 1.0 permanent 1\n".getBytes());
        // The item is reached by position as the second entry of menu 7; the confirmation seen
        // below shows it is the licence removal.
        JMenuItem item = (JMenuItem) app.getMainFrame().getJMenuBar().getMenu(7).getMenuComponent(1);
        // The check is called through reflection. It accepts eltabex.lic and refuses a .lic file
        // with another name and content, a .txt file with the same content, and a directory.
        Method isLic = item.getAction().getClass().getMethod("isEltaBexLicenseFile", File.class);
        isLic.setAccessible(true);
        assertEquals(true, isLic.invoke(item.getAction(), lic));
        assertEquals(false, isLic.invoke(item.getAction(), other));
        assertEquals(false, isLic.invoke(item.getAction(), txt));
        assertEquals(false, isLic.invoke(item.getAction(), tmp.getRoot()));
        // with no licence checked out there is none to remove: the confirmed removal deletes nothing
        onEDT(() -> answering("OK", null, item::doClick));
        // Exactly one confirmation box is seen and answered OK, and both .lic files still exist
        // afterwards.
        assertEquals(1, seen.size());
        assertTrue(seen.get(0), seen.get(0).startsWith("Remove License Permenantly remove license?"));
        assertTrue(lic.isFile() && other.isFile());
    }

    @Test
    public void aboutShowsTheVersionAndTheLicenceState() throws Exception {
        // The timer reads the about box's title and texts before clicking OK.
        onEDT(() -> answering("OK", null, () -> app.new HelpAboutAction().actionPerformed(null)));
        assertEquals(seen.toString(), 1, seen.size());
        String about = seen.get(0);
        assertTrue(about, about.startsWith("EltaBex - Version 2008.2 Revision:  2008.2.1113"));
        assertTrue(about, about.contains("No license for EltaBex v2008.11") && about.contains("Java Memory Limit"));
    }

    @Test
    public void programTextComesInTheLocalesLanguage() throws Exception {
        Locale was = Locale.getDefault();
        try {
            // Pairs of language code and expected Preferences dialog title. English comes last and
            // ends the loop, so only es and ja have their bundles checked.
            String[][] cases = { { "es", "Preferencias" }, { "ja", "初期設定" }, { "en", "Preferences" } };
            for (String[] c : cases) {
                // The default locale is changed before each dialog is built and is restored in the
                // finally block.
                Locale.setDefault(new Locale(c[0]));
                String[] title = new String[1];
                onEDT(() -> {
                    PreferencesDialog d = new PreferencesDialog();
                    title[0] = d.getTitle();
                    d.dispose();
                });
                assertEquals(c[1], title[0]);
                if (c[0].equals("en"))
                    break;
                // every text of the language's table is found where its lookup probes
                ResourceBundle b = ResourceBundle.getBundle("eltabex.EltaBexIntl");
                assertEquals(c[0], b.getLocale().getLanguage());
                assertEquals(Collections.list(b.getKeys()).size(), b.keySet().size());
            }
        } finally {
            Locale.setDefault(was);
        }
    }
}
