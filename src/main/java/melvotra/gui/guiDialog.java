package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import melvotra.Intl;

/**
 * A dialog with a content pane (getDialogPane()) above a row of standard buttons, chosen by a
 * mask of the button codes. doModal() shows it and returns the code of the button that closed it.
 * OK and Apply first validate the data (validateData()); OK, Cancel and Close then hide the
 * dialog. Closing the window or pressing Escape counts as Cancel. DlgListeners hear of every
 * button.
 */
public class guiDialog extends JDialog implements Validateable, Modifiable
{

    // DATA -------------------------------------------------------------------


    public static final int OK = 1;
    public static final int APPLY = 2;
    public static final int RESET = 4;
    public static final int CANCEL = 8;
    public static final int CLOSE = 16;
    public static final int HELP = 32;

    private static final int[] CODES = { OK, APPLY, RESET, CANCEL, CLOSE, HELP };

    /** Code of the button that closed the dialog last. */
    protected int d_status = CANCEL;
    private boolean d_disposeAfterModal = true;
    private boolean d_modified = false;

    /** Turns closing the window into Cancel; subclasses may remove it. */
    protected final WindowListener d_cancelListener = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                buttonPressed(CANCEL);
            }
        };

    private final guiPanel d_dialogPane = new guiPanel();
    private final JPanel d_buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final Map<Integer, JButton> d_buttons = new LinkedHashMap<Integer, JButton>();
    private final List<DlgListener> d_listeners = new ArrayList<DlgListener>();


    // CTOR/DTOR --------------------------------------------------------------


    /**
     * @param buttons sum of the codes of the buttons to show, e.g. OK+CANCEL = 9
     */
    public guiDialog(Window owner, String title, int buttons)
    {
        super(owner, title);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(d_cancelListener);

        for (int code : CODES) {
            if ((buttons & code) != 0) {
                final int c = code;
                JButton b = new JButton(buttonText(code));
                b.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            buttonPressed(c);
                        }
                    });
                d_buttons.put(code, b);
                d_buttonPane.add(b);
            }
        }
        if (d_buttons.containsKey(OK))
            getRootPane().setDefaultButton(d_buttons.get(OK));
        getRootPane().registerKeyboardAction(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    buttonPressed(CANCEL);
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        d_dialogPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(d_dialogPane, BorderLayout.CENTER);
        getContentPane().add(d_buttonPane, BorderLayout.SOUTH);
    }


    private static String buttonText(int code)
    {
        switch (code) {
        case OK:     return Intl.__("OK");
        case APPLY:  return Intl.__("Apply");
        case RESET:  return Intl.__("Reset");
        case CANCEL: return Intl.__("Cancel");
        case CLOSE:  return Intl.__("Close");
        default:     return Intl.__("Help");
        }
    }


    // METHODS ----------------------------------------------------------------


    /** The panel that holds the dialog's own controls. */
    public guiPanel getDialogPane()
    {
        return d_dialogPane;
    }


    /** @return the standard button with the given code, or null if the dialog has none */
    public JButton getButton(int code)
    {
        return d_buttons.get(code);
    }


    /** Replaces the row of buttons. */
    public void setButtons(JComponent[] buttons)
    {
        d_buttonPane.removeAll();
        for (JComponent b : buttons)
            d_buttonPane.add(b);
        d_buttonPane.revalidate();
    }


    /**
     * Shows the dialog modally, sized to its contents unless a size was set, and centered on its
     * owner.
     * @return the code of the button that closed it: OK (1), CANCEL (8) or CLOSE (16)
     */
    public int doModal()
    {
        d_status = CANCEL;
        if (getWidth() == 0 || getHeight() == 0)
            pack();
        center();
        setModal(true);
        setVisible(true);
        if (d_disposeAfterModal)
            dispose();
        return d_status;
    }


    /** Whether any control of the dialog pane, or the dialog itself, was changed. */
    public boolean isModified()
    {
        return d_modified || d_dialogPane.isModified();
    }


    public void setModified(boolean f)
    {
        d_modified = f;
        d_dialogPane.setModified(f);
    }


    /** Whether doModal() disposes the dialog when it returns (it does unless set to false). */
    public void setDisposeAfterModal(boolean dispose)
    {
        d_disposeAfterModal = dispose;
    }


    /** Closes the modal dialog so that doModal() returns the given code. */
    public void endModal(int code)
    {
        d_status = code;
        setVisible(false);
    }


    /** While enabled, the dialog cannot be made smaller than its contents' preferred size. */
    public void setMinimumSizeEnabled(boolean enabled)
    {
        setMinimumSize(enabled ? getPreferredSize() : null);
    }


    public void center()
    {
        setLocationRelativeTo(getOwner());
    }


    /**
     * Checks the controls of the dialog pane; subclasses add their own checks.
     */
    public boolean validateData()
    {
        return d_dialogPane.validateData();
    }


    /**
     * What a press of the button with the given code does.
     */
    protected void buttonPressed(int code)
    {
        if ((code == OK || code == APPLY) && !validateData())
            return;
        if (code == OK || code == CANCEL || code == CLOSE)
            d_status = code;
        fireButtonPressed(code);
        if (code == OK || code == CANCEL || code == CLOSE)
            setVisible(false);
    }


    public void addDlgListener(DlgListener l)
    {
        d_listeners.add(l);
    }


    /** Tells the listeners that the button with the given code was pressed. */
    protected void fireButtonPressed(int code)
    {
        for (DlgListener l : new ArrayList<DlgListener>(d_listeners)) {
            switch (code) {
            case OK:     l.okPressed(); break;
            case APPLY:  l.applyPressed(); break;
            case RESET:  l.resetPressed(); break;
            case CANCEL: l.cancelPressed(); break;
            case CLOSE:  l.closePressed(); break;
            case HELP:   l.helpPressed(); break;
            }
        }
    }


    /** Tells the user that an entry is invalid. */
    public static void showInvalidEntryMessage(Component parent, String msg)
    {
        JOptionPane.showMessageDialog(parent, msg, Intl.__("Invalid Entry"),
                                      JOptionPane.WARNING_MESSAGE);
    }


    protected void showMessageBox(String msg)
    {
        showInvalidEntryMessage(this, msg);
    }


    /** Gives the focus back to the control that had it, so the user can fix the entry. */
    protected void requestFocusHack()
    {
        Component c = getMostRecentFocusOwner();
        if (c != null)
            c.requestFocusInWindow();
    }


    /** Stores the dialog's size under the two preference keys. */
    public void savePreferredSize(String xKey, String yKey)
    {
        Application.getApp().setPreference(xKey, Integer.toString(getWidth()));
        Application.getApp().setPreference(yKey, Integer.toString(getHeight()));
    }


    /** Sizes the dialog as stored under the two preference keys, if they are set. */
    public void loadPreferredSize(String xKey, String yKey)
    {
        String x = Application.getApp().getPreference(xKey);
        String y = Application.getApp().getPreference(yKey);
        if (x != null && y != null)
            setSize(Integer.parseInt(x), Integer.parseInt(y));
    }

}
