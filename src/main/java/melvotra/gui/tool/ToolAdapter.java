/*
 * Gives every Tool method an empty body, and returns a null tool tip, so a concrete tool overrides
 * only the events it handles.
 */
package melvotra.gui.tool;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * A Tool that does nothing; subclasses override the events they handle.
 */
public abstract class ToolAdapter implements Tool
{
    public void repaintSurface() {}
    public void paint(Graphics g) {}
    public String getToolTipText() { return null; }
    /**
     * Activation and deactivation do nothing here, so a subclass that sets up state on activate
     * should also override deactivate to undo it.
     */
    public void activate() {}
    public void deactivate() {}
    public void mouseDragged(MouseEvent e) {}
    public void mouseMoved(MouseEvent e) {}
    public void mouseClicked(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void keyTyped(KeyEvent e) {}
    public void keyPressed(KeyEvent e) {}
    public void keyReleased(KeyEvent e) {}
    public void mouseWheelMoved(MouseWheelEvent e) {}
}
