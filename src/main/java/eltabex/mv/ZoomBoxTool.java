/*
 * Tracks a rubber-band rectangle with snapping off, repainting on every move and drag. On release
 * it zooms the view so that the rectangle fills the render surface.
 */
package eltabex.mv;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.vecmath.Point2d;

import eltabex.util.Rectifier;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.scene3d.nativebuffered.IRenderSurface;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;

public class ZoomBoxTool extends CursorTool
{
	public ZoomBoxTool(Component cmpt,
			QuickSaveRestoreLayer pipeLayer,
			ColorMgr cmgr,
			guiStatusMessage sbar)
	{
		super(cmpt, pipeLayer, cmgr, sbar);

		Image img;
		img = new ImageIcon(ClassLoader.getSystemResource("melvotra/gui/graphics/ZoomboxCur.gif")).getImage();
		Cursor zoomCursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(15, 15), "Zoom");
		setToolCursor(zoomCursor);
	}

    @Override
	protected boolean showDragGuides()
	{
		return true;
	}

    @Override
	protected boolean useQuickRepaint()
	{
		return true;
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

    @Override
	public void mouseMoved(MouseEvent evt)
	{
		super.mouseMoved(evt, false);
		repaintSurface();
	}

    @Override
	public void mouseDragged(MouseEvent evt)
	{
		super.mouseDragged(evt, false);
		repaintSurface();
	}

    @Override
	public void mouseReleased(MouseEvent evt)
	{
		super.mouseReleased(evt, false);
		
		// Start and end corners of the dragged box.
		Point2d c0 = getInitialSnappedPos();
		Point2d c1 = getCurrentSnappedPos();

        // make sure points are actually different
        if ((c0.x == c1.x) || (c0.y == c1.y))
        {
          // A box with zero width or height would give an infinite scale below, so the zoom is
          // skipped.
          repaintSurface();
          return;
        }
        
        IRenderSurface surf = getView().getSurface();
        
        // rectify the box corners
		  Rectifier.rectify(c0, c1);

		// midpoint of box
		Point2d mid = new Point2d();
		// Adding both corners and halving gives the box centre, which becomes the new view centre.
		mid.add(c1, c0);
		mid.scale(0.5);

		double rect_width = c1.x - c0.x;
		double rect_height = c1.y - c0.y;

		double pix_per_unit_x = (double) surf.getWidth() / rect_width;
		double pix_per_unit_y = (double) surf.getHeight() / rect_height;
		// The smaller ratio makes the whole box fit. For an 800x600 surface and a box 4 wide by 2
		// tall, the ratios are 200 and 300, so 200 is used: the width fills the surface and the
		// height takes 400 pixels.
		double new_pix_per_unit = Math.min(pix_per_unit_x, pix_per_unit_y);

		getView().zoom(new_pix_per_unit, mid);
		repaintSurface();
	}
}
