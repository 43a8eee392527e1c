/*
 * Checks the licence path end to end. A licence manager started on a directory with no licence
 * must report itself unauthorized. A licence server is then started on a free local port, and the
 * online request URL property is pointed at it. The activation dialog's Activate button is clicked
 * on the event thread, and the test polls for the failure dialog, reads its message and checks
 * that the manager is still unauthorized. The application instance must exist before the dialog is
 * built, which the class setup ensures.
 */
package eltabex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import eltabex.gui.ActivationDlg;
import licserver.LicenseServer;
import melvotra.util.OnlineLicenseReq;

/**
 * Help > License: the licence manager finds no licence, and the activation dialog's online request
 * goes to the refusing licence-server stand-in on this machine and is turned down.
 */
public class LicenceJobTest {

    @BeforeClass
    public static void startApp() {
        // EltaBex.getApp() is shared by all test classes in one JVM, so the application is built
        // only when no earlier class has built it.
        if (EltaBex.getApp() == null)
            new EltaBex();
    }

    @Test
    public void activationIsRefusedAndTheLicenceStaysUnauthorized() throws Exception {
        EltaBexLM lm = new EltaBexLM();
        // The path is made absolute so startLM looks in one fixed directory under the working
        // directory, where the test expects no licence file.
        assertFalse(lm.startLM(new File("no-licence-here").getAbsolutePath()));
        assertFalse(lm.isAuthorized());
        assertTrue(lm.getDescription(), lm.getDescription().contains("No license for EltaBex"));

        int port;
        // Binding port 0 lets the system pick a free port, and the socket is closed at the end of
        // the try so the server started next can bind that same port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        LicenseServer.main(new String[] { "" + port });
        // Setting the property before the click sends the dialog's online request to the local
        // server just started.
        System.setProperty(OnlineLicenseReq.URL_PROP, "http://localhost:" + port + "/activate");

        final ActivationDlg dlg = new ActivationDlg(EltaBex.getApp().getMainFrame(), lm);
        RunFDSJobTest.find(dlg.getContentPane(), JTextField.class, null).setText("0123-4567-89AB");
        final JButton activate = findButton(dlg.getContentPane(), "Activate");
        // The click is posted with invokeLater because it opens the modal failure message, which
        // would hold its caller until closed; this leaves the test thread free to poll for it.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                activate.doClick();
            }
        });
        JDialog msg = null;
        // Polls every 100 ms for up to 100 rounds, about ten seconds, for a showing dialog with
        // the failure title.
        for (int i = 0; i < 100 && msg == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && "Online Authorization Failed".equals(((JDialog) w).getTitle()))
                    msg = (JDialog) w;
        }
        assertNotNull("the refusal is shown", msg);
        JOptionPane pane = RunFDSJobTest.find(msg.getContentPane(), JOptionPane.class, null);
        String text = String.valueOf(pane.getMessage());
        // Both dialogs are disposed before the asserts, so a failed assert leaves no window open
        // for later tests.
        msg.dispose();
        dlg.dispose();
        assertTrue(text, text.contains("error -3") && text.contains("not recognized"));
        assertFalse(lm.isAuthorized());
    }

    /**
     * Depth-first search of nested containers; returns the first button in component order whose
     * text equals the given text exactly, or null when none does.
     */
    private static JButton findButton(Container c, String text) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof JButton && text.equals(((JButton) k).getText()))
                return (JButton) k;
            JButton b = k instanceof Container ? findButton((Container) k, text) : null;
            if (b != null)
                return b;
        }
        return null;
    }
}
