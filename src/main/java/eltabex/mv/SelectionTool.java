package eltabex.mv;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import eltabex.gui.MouseSelectionLogic;
import eltabex.mv.displays.IObjectDisplay;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;

public class SelectionTool extends CursorTool 
{
	final private Object3DPicker d_picker;
	final private MouseSelectionLogic d_selLogic;
	private Point d_iniPoint;
	
	public SelectionTool(Component cmpt,
			QuickSaveRestoreLayer pipeLayer,
			ColorMgr cmgr,
			guiStatusMessage sbar,
			Object3DPicker picker,
			MouseSelectionLogic selLogic)
	{
		super(cmpt, pipeLayer, cmgr, sbar);
		d_picker = picker;
		d_selLogic = selLogic;
	}

	@Override
	public boolean showDragGuides()
	{
		return true;
	}
	
	@Override
	protected boolean useQuickRepaint()
	{
		return true;
	}
	
	/**
	 * Handles a mouse pressed event.
	 *
	 * @param evt Mouse event.
	 */
	@Override
	public void mousePressed(MouseEvent evt)
	{
		super.mousePressed(evt);
		// This is the press location in component pixels. It becomes one corner of the rectangle
		// pick when the mouse is released.
		d_iniPoint = evt.getPoint();
	}
	
	/**
	 * Handles a mouse released event.
	 *
	 * @param evt Mouse event.
	 */
	@Override
	public void mouseReleased(MouseEvent evt)
	{
		super.mouseReleased(evt, false);

		// did we even make a point?
		if (getInitialSnappedPos() == null)
		{
			repaintSurface();
			return;
		}

		// A press and release far enough apart count as a drag and pick a rectangle. Otherwise
		// this is a single-point pick at the release location.
		if (aboveTolerance())
		{
			handleSelectionMultiple(evt, d_iniPoint, evt.getPoint());
		}
		else
		{
			handleSelectionSingle(evt);
		}
	}
	
	/**
	 * Handles single variation of drag selection. User probably just clicked
	 * mouse over one point somewhere.
	 *
	 * @param evt Mouse event.
	 */
	private void handleSelectionSingle(MouseEvent evt)
	{
		Object[] result = d_picker.pickObjects(evt.getPoint());
		// Display wrappers are swapped for their selection objects before the selection logic sees
		// the result.
		getObjectsFromDisplays(result);
		d_selLogic.handleSelectionSingle(evt, result);
	}
	
	/**
	 * Picks over the specified rectangle formed between the initial and final
	 * points picked. It is known there were both that, and also that they are far
	 * enough apart, that the user must have clicked and dragged between the two
	 * points to define a sensible bounding rectangle.
	 *
	 * @param e Mouse event.
	 * @param p0 First point.
	 * @param p1 Second point.
	 */
	private void handleSelectionMultiple(MouseEvent e, Point p0, Point p1)
	{
		Object[] result = d_picker.pickObjects(p0, p1, false);
		getObjectsFromDisplays(result);
		d_selLogic.handleSelectionMultiple(e, result);
	}
	
	/**
	 * Extracts selection proxy objects from displays (if applicable). Places
	 * them back into passed array.
	 *
	 * @param result Stuff that came from picker. Altered in place.
	 */
	private void getObjectsFromDisplays(Object[] result)
	{
		// The index follows the loop position, so each replacement stays in its own slot. Entries
		// that are not displays are left as they are, and the array length never changes.
		int inc = 0;
		for (Object obj : result)
		{
			if (obj instanceof IObjectDisplay)
				result[inc] = ((IObjectDisplay) obj).getSelectionObject();
			inc++;
		}
	}
}
