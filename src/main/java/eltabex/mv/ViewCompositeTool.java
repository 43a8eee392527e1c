/*
 * Routes mouse and key input to whichever sub-tool matches the held modifiers. A press goes to the
 * drag, zoom and orbit tools together. Each drag then picks one of them by modifier, Alt before
 * Shift before plain orbit, and replays the press to that tool whenever the choice changes. A
 * click without Shift becomes a press-and-release on the selection tool. Every settings setter on
 * this tool copies guides, pointer, snapper, snapping flag and view into all non-null sub-tools,
 * so they stay in step with this tool.
 */
package eltabex.mv;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;
import melvotra.scene3d.nativebuffered.View;

/**
 * A meta cursor tool that performs the drag, orbit, zoom, and selection
 * operations. ZoomboxTool is not included in this. These are subcontracted
 * to automatically for mouse pressed, dragged, etc. operations. Null drag,
 * zoom and orbit tools are replaced by default instances; a null selection
 * tool is skipped. By default, dragging orbits.
 */
public class ViewCompositeTool extends CursorTool
{
	final private DragTool d_dragTool;
	final private SelectionTool d_selectionTool;
	final private ZoomTool d_zoomTool;
	final private OrbitTool d_rotateTool;
	/**
	 * The sub-tool receiving drags, whose cursor is shown. It is null outside a drag unless Shift
	 * was pressed, and any key release or mouse release clears it.
	 */
	private CursorTool d_currentTool;
	/**
	 * Set by mousePressed and cleared by mouseReleased. While it is true, key presses and releases
	 * are ignored, so changing modifiers mid-drag is handled only by mouseDragged.
	 */
	private boolean d_dragging = false;

    public ViewCompositeTool(Component cmpt,
            QuickSaveRestoreLayer pipeLayer,
            ColorMgr cmgr,
            guiStatusMessage sbar,
            SelectionTool selectionTool,
            DragTool dragTool,
            ZoomTool zoomTool,
            OrbitTool rotateTool)
	{
		super(cmpt, pipeLayer, cmgr, sbar);
		
        d_dragTool = (dragTool != null) ? dragTool : new DragTool(cmpt, pipeLayer, cmgr, sbar);
        d_selectionTool = selectionTool;
        d_zoomTool = (zoomTool != null) ? zoomTool : new ZoomTool(cmpt, pipeLayer, cmgr, sbar);
        d_rotateTool = (rotateTool != null) ? rotateTool : new OrbitTool(cmpt, pipeLayer, cmgr, sbar);

        // Pushes this tool's current settings into the sub-tools so they start consistent. Each
        // later setter repeats this.
        updateAllToolSettings();
        setCurrentTool(null);
	}

    @Override
    public boolean shouldSnap()
    {
      return false;
    }

    @Override
    protected void updateMouseProps()
    {
    }

	/**
	 * Shift chooses the drag tool, both on key press and during a drag, and it also suppresses
	 * click selection.
	 */
	private boolean dragKeyPressed(int m)
	{
		final int key_mask = InputEvent.SHIFT_DOWN_MASK;
		return (m & key_mask) == key_mask;
	}

    /**
     * Alt is tested before Shift in mouseDragged, so Alt+Shift zooms rather than drags.
     */
    private boolean zoomKeyPressed(int m)
    {
        final int key_mask = InputEvent.ALT_DOWN_MASK;
        return (m & key_mask) == key_mask;
    }

    @Override
	public void keyPressed(KeyEvent e)
	{
		// don't pay attention to modifier key presses when dragging
		if (isDragging())
			return;

		int m = e.getModifiersEx();
		if (dragKeyPressed(m))
		{
			setCurrentTool(d_dragTool);
		}
	}

    @Override
	public void keyReleased(KeyEvent e)
	{
		// don't pay attention to modifier key releases when dragging
		if (isDragging())
			return;

		// Any key release clears the current tool, not only Shift.
		setCurrentTool(null);
	}

    @Override
	public void mousePressed(MouseEvent e)
	{
		// Every candidate gets the press, so whichever tool the first drag selects has already
		// seen it.
		super.mousePressed(e);
		d_dragging = true;
		d_dragTool.mousePressed(e);
        d_zoomTool.mousePressed(e);
        d_rotateTool.mousePressed(e);
	}

    @Override
	public void mouseMoved(MouseEvent e)
	{
	}

    @Override
	public void mouseDragged(MouseEvent e)
	{
		updateCurrentEvent(e);
		int m = e.getModifiersEx();
		
        CursorTool newTool =
			zoomKeyPressed(m) ? d_zoomTool :
			dragKeyPressed(m) ? d_dragTool : d_rotateTool;
		
		// it's possible the tool changed (at start of drag; orbit to drag, or vice versa)
		if (newTool != d_currentTool)
		{
			// Replaying the press with the current event starts the newly chosen tool's drag at
			// the point where the switch happened.
			setCurrentTool(newTool);
			d_currentTool.mousePressed(e);
		}
        
		d_currentTool.mouseDragged(e);
	}

    @Override
	public void mouseReleased(MouseEvent e)
	{
		updateCurrentEvent(e);
		d_dragging = false;
		setCurrentTool(null);
	}

    @Override
	public boolean isDragging()
	{
		return d_dragging;
	}

    @Override
	public void mouseClicked(MouseEvent e)
	{
		updateCurrentEvent(e);
		
		int m = e.getModifiersEx();
		// A Shift-click is swallowed and does not select.
		if (dragKeyPressed(m)) return;
		
		if (d_selectionTool != null)
		{
			// The selection tool acts only on a press followed by a release, so the click is
			// replayed as both.
			d_selectionTool.mousePressed(e);
			d_selectionTool.mouseReleased(e);
		}
	}

	public void setCurrentTool(CursorTool tool)
	{
		d_currentTool = tool;
		if (d_currentTool != null)
			setToolCursor(d_currentTool.getToolCursor());
        else
            setToolCursor(null);
		showToolCursor();
	}

	private void updateAllToolSettings()
	{
        updateToolSettings(d_dragTool);
        updateToolSettings(d_selectionTool);
        updateToolSettings(d_zoomTool);
        updateToolSettings(d_rotateTool);
	}

    private void updateToolSettings(CursorTool tool)
	{
		if (tool != null)
		{
			tool.setGuidesVisible(areGuidesVisible());
			tool.setPointerVisible(isPointerVisible());
            tool.setSnapper(getSnapper());
            // shouldSnap is fixed to false here, so every sub-tool gets snapping disabled whatever
            // value setSnappingEnabled received.
            tool.setSnappingEnabled(shouldSnap());
            tool.setView(getView());
		}
	}

    @Override
	public void setGuidesVisible(boolean visible)
	{
        super.setGuidesVisible(visible);

		updateAllToolSettings();
	}

    @Override
	public void setPointerVisible(boolean visible)
	{
        super.setPointerVisible(visible);

		updateAllToolSettings();
	}

    @Override
    public void setSnapper(Snapper snap)
    {
        super.setSnapper(snap);

        updateAllToolSettings();
    }

    @Override
    public void setSnappingEnabled(boolean state)
    {
        super.setSnappingEnabled(state);

        updateAllToolSettings();
    }
    

    @Override
    public void setView(View view)
    {
        super.setView(view);

        updateAllToolSettings();
    }
    
    @Override
    protected boolean isDrawable()
    {
        // Drawing is only possible while a sub-tool is active and reports itself drawable.
        if (d_currentTool != null)
          return d_currentTool.isDrawable();
        
        return false;
    }
    
}
