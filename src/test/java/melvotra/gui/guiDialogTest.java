/*
 * Checks that guiDialog.doModal returns the code of the button pressed, and that OK with data
 * refused by validateData does not close the dialog.
 */
package melvotra.gui;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class guiDialogTest
{
    /**
     * doModal blocks until the dialog closes, so the click is first queued with invokeLater; it
     * then runs on the event thread while the dialog is waiting, and the pressed button's code
     * comes back from doModal.
     */
    private static int pressLater(final guiDialog dlg, final int button)
    {
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dlg.getButton(button).doClick();
                }
            });
        return dlg.doModal();
    }

    @Test
    public void okAndCancel()
    {
        guiDialog dlg = new guiDialog(null, "t", guiDialog.OK + guiDialog.CANCEL);
        assertEquals(guiDialog.OK, pressLater(dlg, guiDialog.OK));
        assertEquals(guiDialog.CANCEL, pressLater(dlg, guiDialog.CANCEL));
    }

    @Test
    public void invalidDataKeepsDialogOpenOnOk()
    {
        final int[] checks = { 0 };
        final guiDialog dlg = new guiDialog(null, "t", guiDialog.OK + guiDialog.CANCEL) {
                public boolean validateData() {
                    checks[0]++;
                    // Refuse, and cancel once the refused OK has been handled.
                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                getButton(CANCEL).doClick();
                            }
                        });
                    return false;
                }
            };
        assertEquals(guiDialog.CANCEL, pressLater(dlg, guiDialog.OK));
        // Only one validation ran, so the Cancel press closed the dialog without calling
        // validateData.
        assertEquals(1, checks[0]);
    }
}
