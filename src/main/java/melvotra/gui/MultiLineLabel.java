package melvotra.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A label whose text wraps at word boundaries and keeps its line breaks. The text can be
 * selected and copied but not edited.
 */
public class MultiLineLabel extends JTextArea
{
    public MultiLineLabel(String text)
    {
        super(text);
        setEditable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
        setBorder(null);
        // Focus comes only with a click on the text, so a selection shows and can be copied while
        // an opening dialog still gives the focus to its first field.
        setFocusable(false);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                setFocusable(true);
                requestFocusInWindow();
            }
        });
        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
    }
}
