/*
 * Rotates the camera as the user drags, in the manner of a virtual trackball. turnMEIntoVec maps
 * each mouse position onto a hemisphere centred on the drawing surface; a press stores the first
 * such vector in d_vLast. Each drag then orbits the camera about the cross product of the last and
 * current vectors, by an angle derived from their sine, and makes the current vector the new last
 * one. Moves and releases do nothing, and the tool neither draws nor snaps and shows only a blank
 * status message.
 */
package eltabex.mv;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.vecmath.Vector3d;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;

/**
 * Orbits the camera by dragging the mouse.
 */
public class OrbitTool extends CursorTool
{
//------------------------------------------------------------------------------------------------------------------------------

   public OrbitTool(Component component, QuickSaveRestoreLayer mainLayer, ColorMgr colorMgr, guiStatusMessage status)
   {
      super(component, mainLayer, colorMgr, status);

      // Set the cursor.

      Image img = (new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/orbit32.png"))).getImage();

      // The point (15, 15) is the pixel of the image that tracks the mouse position.
      setToolCursor(Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(15, 15), "Drag"));
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   protected boolean isDrawable()
   {
      return false;
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   public boolean shouldSnap()
   {
      return false;
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   public String getStatusMessage()
   {
      return " ";
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   protected void updateMouseProps()
   {
      /* Do nothing. */
   }

//------------------------------------------------------------------------------------------------------------------------------

   /**
    * Creates a 3D vector from the mouse event.  Note that +y is up.
    */
   private void turnMEIntoVec(MouseEvent me, Vector3d vec)
   {
      // Coordinates are taken relative to the surface centre, with y flipped because AWT's y grows
      // downward. The sphere radius is width / 2.5, so an 800-pixel-wide surface gives a radius of
      // 320.
      double   adjustedX = me.getX() - getView().getSurface().getWidth() / 2.0;
      double   adjustedY = -(me.getY() - getView().getSurface().getHeight() / 2.0);
      double   sphereRad = getView().getSurface().getWidth() / 2.5;

      vec.x = adjustedX;
      vec.y = adjustedY;

      // Points on or outside the sphere's outline get z = 0 instead of the square root of a
      // negative number; inside it, z lifts the point onto the sphere, e.g. radius 320 at (0, 0)
      // gives z = 320.
      if (sphereRad * sphereRad <= adjustedX * adjustedX + adjustedY * adjustedY) {
         vec.z = 0.0;
      }
      else {
         vec.z = Math.sqrt(sphereRad * sphereRad - adjustedX * adjustedX - adjustedY * adjustedY);
      }
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   public void mousePressed(MouseEvent me)
   {
      super.mousePressed(me);

      // The press records the starting vector; before any press d_vLast is the zero vector, so a
      // drag fails the length check below and does nothing.
      turnMEIntoVec(me, d_vLast);
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   public void mouseReleased(MouseEvent me)
   {
      /* Do nothing. */
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   public void mouseMoved(MouseEvent me)
   {
      /* Do nothing. */
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   public void mouseDragged(MouseEvent me)
   {
      // The current event is updated before the early return below, so base-class state follows
      // the mouse even when no rotation happens.
      updateCurrentEvent(me);

      Vector3d vCurrent = new Vector3d();
      Vector3d   vAxis        = new Vector3d();

      turnMEIntoVec(me, vCurrent);

      vAxis.cross(d_vLast, vCurrent);

      // Very small cross products are skipped and d_vLast is left unchanged, so tiny motions add
      // up until they yield an axis of length 0.1 or more.
      if (vAxis.length() < 0.1) {   /* Must be careful about near-zero case. */
         return;
      }

      // |a × b| / (|a| |b|) is the sine of the angle between the vectors; it is clamped because
      // rounding can push it just past 1, where asin would return NaN.
      double   sinAngle = vAxis.length() / (d_vLast.length() * vCurrent.length());

      if (sinAngle > 1.0) {
         sinAngle = 1.0;
      }
      else if (sinAngle < -1.0) {
         sinAngle = -1.0;
      }

      // asin gives at most 90 degrees, converted here with a truncated pi; the angle is then
      // multiplied by -1.5 before being passed to orbit.
      double orbitAngle = Math.asin(sinAngle) * 180.0 / 3.1415926;

      vAxis.normalize();

      getView().getCamera().orbit(-1.5 * orbitAngle, vAxis.x, vAxis.y, vAxis.z);

      d_vLast.set(vCurrent);

      getView().getSurface().repaint();
   }

//------------------------------------------------------------------------------------------------------------------------------

   private Vector3d  d_vLast  =  new Vector3d();

//------------------------------------------------------------------------------------------------------------------------------

}
