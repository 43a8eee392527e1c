package eltabex.io.fds;

import javax.swing.JDialog;
import javax.swing.JFrame;

import eltabex.Intl;

import melvotra.gui.Application;
import melvotra.gui.WarningDlg;
import melvotra.gui.guiFrame;
import melvotra.util.WarningReport;

public class FDSWarningReport extends WarningReport<FDSParseWarning> {
    public FDSWarningReport() {
        super(FDSParseWarning.class, FDSParseWarning.getWarningInfoTypes(),
                FDSParseWarning.getWarningInfoDescriptions(), 2);
    }

    /**
     * If this has warnings, then displays a modal warning dialog explaining what they
     * are.
     *
     * @return true iff there were warnings and a dialog was displayed, otherwise false
     */
    public boolean showWarnings() {
        // The owner stays null when no application exists or it has no active frame; the dialog is
        // then shown without an owner.
        guiFrame mainFrame = null;
        if (Application.getApp() != null) {
            mainFrame = Application.getApp().getActiveFrame();
        }
        return showWarnings(mainFrame);
    }

    /**
     * If this has warnings, then displays a modal warning dialog explaining what they
     * are.
     *
     * @param owner Owner for the warning dialog
     * @return true iff there were warnings and a dialog was displayed, otherwise false
     */
    public boolean showWarnings(JFrame owner) {
        // An empty report shows nothing and returns false.
        if (!isEmpty()) {
            String title = Intl.__("FDS Import Warnings");
            String msg = Intl.__("There were some problems reading the FDS data.  ") +
                    Intl.__("The following table lists the problems and how they were resolved by EltaBex.");
            WarningDlg<FDSParseWarning> dlg = new WarningDlg<FDSParseWarning>(
                    owner, title, msg, this);
            dlg.doModal();
            return true;
        } else {
            return false;
        }
    }

    /**
     * If this has warnings, then displays a modal warning dialog explaining what they
     * are.
     *
     * @param owner Owner for the warning dialog
     * @return true iff there were warnings and a dialog was displayed, otherwise false
     */
    public boolean showWarnings(JDialog owner) {
        // This overload matches the JFrame one except for the owner type; the title and message
        // text must be kept in step in both.
        if (!isEmpty()) {
            String title = Intl.__("FDS Import Warnings");
            String msg = Intl.__("There were some problems reading the FDS data.  ") +
                    Intl.__("The following table lists the problems and how they were resolved by EltaBex.");
            WarningDlg<FDSParseWarning> dlg = new WarningDlg<FDSParseWarning>(
                    owner, title, msg, this);
            dlg.doModal();
            return true;
        } else {
            return false;
        }
    }
}
