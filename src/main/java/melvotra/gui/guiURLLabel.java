/*
 * Shows a URL as link-styled HTML text with a hand cursor, and on a mouse click asks the desktop
 * to open it in the browser.
 */
package melvotra.gui;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JLabel;

/**
 * A label showing a link; a click opens it in the browser.
 */
public class guiURLLabel extends JLabel
{
    private final String d_url;


    public guiURLLabel(String url)
    {
        super("<html><a href=\"\">" + url + "</a></html>");
        d_url = url;
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    try {
                        // A malformed URL or a platform without browse support both end in the
                        // catch below, which reports the failure through the application's error
                        // method.
                        Desktop.getDesktop().browse(new URI(d_url));
                    }
                    catch (Exception ex) {
                        Application.getApp().error(ex.getLocalizedMessage());
                    }
                }
            });
    }
}
