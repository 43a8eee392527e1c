package melvotra.gui.tool;

import java.awt.Graphics;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

/**
 * Tool interface.
 * A tool receives the mouse, key and wheel events of its target
 * while it is the active tool.
 */
public interface Tool extends MouseMotionListener, MouseListener, KeyListener, MouseWheelListener
{
    /**
     * Called by the manager after this tool becomes current and is wired to the target, so it can
     * redraw for itself.
     */
    public void repaintSurface();
    
    public void paint(Graphics g);
    
	public String getToolTipText();
	public void activate();
	public void deactivate();
}
