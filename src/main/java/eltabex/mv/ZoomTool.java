/*
 * Turns a vertical mouse drag into continuous zooming of the view. A press records the starting y,
 * and each drag step zooms by a factor derived from how far y moved since the last step. Release
 * and move do nothing.
 */
package eltabex.mv;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.vecmath.Point2d;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;

public class ZoomTool extends CursorTool
{
   private double d_mouseYLast;
   private Point2d d_zoomLoc; // Zoom location in view screen coordinates

   public ZoomTool(Component view, QuickSaveRestoreLayer surf,
         ColorMgr cm, guiStatusMessage status)
   {
      super(view, surf, cm, status);

      Image im = (new ImageIcon(ClassLoader.getSystemResource("melvotra/gui/graphics/Zoom32.gif"))).getImage();
      // The hotspot at (12, 12) is the pixel of the zoom image that marks the click point.
      setToolCursor(Toolkit.getDefaultToolkit().createCustomCursor(im, new Point(12, 12),
            "Zoom"));
   }

   protected void updateMouseProps()
   {
   }

   public void mousePressed(MouseEvent mea)
   {
      super.mousePressed(mea);

      d_zoomLoc = getView().windowScreenToViewScreen(mea.getPoint());
      // Zooming only tracks vertical motion, so only the y of the press is kept as the baseline
      // for the first drag step.
      d_mouseYLast = d_zoomLoc.y;
   }

   public void mouseReleased(MouseEvent mea)
   {
   }

   public void mouseMoved(MouseEvent mea)
   {
   }

   public void mouseDragged(MouseEvent mea)
   {
      updateCurrentEvent(mea);

      // With no vertical movement the factor would be exactly 1, so the zoom and repaint are
      // skipped.
      if (d_mouseYLast == getCurrentSnappedPos().y) return;

      double zoomY = getCurrentSnappedPos().y;

      double mult = 3.0;
      // The movement is scaled by surface width, so dragging a full surface width changes zoom by
      // 2^3 = 8 times. Example: a width of 600 and y going from 300 to 200 gives 100*3/600 = 0.5,
      // then 1/2^0.5 ≈ 0.707; the opposite drag gives ≈ 1.414.
      double amt = (d_mouseYLast - zoomY)*mult/(double)getView().getSurface().getWidth();
      amt = 1/Math.pow(2.0, amt);

      getView().zoom(amt);

      // Each step is measured from the previous drag position, not from the press, so zoom
      // compounds smoothly.
      d_mouseYLast = zoomY;

      getView().getSurface().repaint();
   }

   protected boolean isDrawable() { return false; }
   public boolean shouldSnap() { return false; }
}
