package eltabex.mv;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import eltabex.geom.Geometry;

import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiStatusMessage;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.QuickSaveRestoreLayer;

/**
 * Handles first-person-style perspective view.
 *
 */
public class ModifiedGameRoamTool extends CursorTool
{
   /**
    * True while roaming. Mouse motion then steers the camera with no button held, and the Robot
    * keeps warping the pointer back to a fixed anchor. It is toggled by a middle click and cleared
    * by Escape or by a missing Robot.
    */
   private boolean d_roamMode = false;
   /**
    * Pitch and yaw in degrees. respondToMouse recomputes them from the camera on every event, so
    * they follow camera changes made elsewhere.
    */
   private double d_rotX = 0;
   private double d_rotZ = 0;
   private final SelectionTool d_selectionTool;
   private Cursor d_toolCursor;
   private Robot d_robot;

   /**
    * Anchor that mouse deltas are measured from. respondToMouse reads it, so a press or an earlier
    * non-roaming event must have set it. While roaming it stays fixed.
    */
   private Point d_lastMouseLocation;

   //
   // Default scaling factors for converting mouse pixel movement into camera translation
   //
   private static final double TRANSLATION_SCALE = 0.05;
   /**
    * Degrees per pixel of mouse motion, so 100 pixels turns the view 17.5 degrees.
    * TRANSLATION_SCALE gives 1 unit of travel per 20 pixels.
    */
   private static final double ROTATION_SCALE    = 0.175;

   public ModifiedGameRoamTool(Component c, QuickSaveRestoreLayer bkg, ColorMgr cdb,
                       guiStatusMessage status, SelectionTool select)
   {
      super(c, bkg, cdb, status);

      // gimme the icon for ourselves.
      Image image = new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/blank16.gif")).getImage();
      Toolkit tools = Toolkit.getDefaultToolkit();
      try
      {
         // createCustomCursor throws IndexOutOfBoundsException when the hotspot falls outside the
         // image. The catch then falls back to the default cursor.
         d_toolCursor = tools.createCustomCursor(image, new Point(15, 16), "Freelook");
      }
      catch (IndexOutOfBoundsException uhOh)
      {
         System.err.println("unable to create first person POV cursor");
         d_toolCursor = Cursor.getDefaultCursor();
      }

      d_selectionTool = select;

      try
      {
         // If this fails, d_robot stays null and respondToMouse forces roaming off, because the
         // pointer cannot be recentred.
         d_robot = new Robot();
      }
      catch (AWTException error)
      {
         // error, don't allow roaming mode
      }
   }

   public boolean shouldSnap() { return false; }
   protected void updateMouseProps() { /* nothing */ }
   protected boolean enableZoomAboutPoint() { return false; }

   /**
    * @see eltabex.mv.CursorTool#mousePressed(MouseEvent)
    */
   public void mousePressed(MouseEvent event)
   {
      super.mousePressed(event);

      // While roaming the anchor must not move, or the Robot would warp the pointer to the click
      // point.
      if (d_roamMode) return;

      d_lastMouseLocation = event.getPoint();
   }

   /**
    * Calculate the rotation angles to match the existing camera position
    */
   private void calculateRotation()
   {
      // Get the difference between the camera's reference point and it's eye point
      // and, thus, determine the direction it is facing
      Camera c = getView().getCamera();
      // Deriving the angles from the live camera lets rotation continue from wherever the view was
      // left.
      Point3d ep = new Point3d(c.getPosition());
      Point3d rp = new Point3d(c.getReference());
      Vector3d lookDirection = new Vector3d();
      lookDirection.sub(rp, ep);

      // calculate z rotation
      Vector3d zDir = new Vector3d(0, 1, 0);
      Vector3d zRot = new Vector3d(lookDirection.x, lookDirection.y, 0);
      // Yaw is the angle from +Y to the horizontal part of the look direction. Looking along +X
      // gives 90 degrees, and the cross product's negative z flips it to -90.
      double rotZ = zDir.angle(zRot);

      // determine if it's positive or negative
      Vector3d zNormal = new Vector3d();
      zNormal.cross(zDir, zRot);
      if (zNormal.z < 0)
         rotZ = -rotZ;

      // A look direction with no horizontal part, straight up or down, gives NaN here. It is
      // treated as zero yaw.
      if ((new Double(rotZ)).isNaN()) rotZ = 0;
      
      // rotate the look direction by this
      AxisAngle4d angle = new AxisAngle4d(0, 0, 1, -rotZ);
      // Undoing the yaw puts the look direction in the Y-Z plane, so pitch can be measured against
      // +Y alone.
      Matrix3d rotMatrix = new Matrix3d();
      rotMatrix.set(angle);
      rotMatrix.transform(lookDirection);

      // calculate x rotation
      Vector3d yDir = new Vector3d(0, lookDirection.y, lookDirection.z);
      double rotX = zDir.angle(yDir);

      // determine if it's positive or negative
      Vector3d xNormal = new Vector3d();
      // The cross product of +Y with (0,y,z) is (z,0,0). Looking downward therefore gives a
      // negative pitch, e.g. -45 degrees at a 45 degree downward view.
      xNormal.cross(zDir, yDir);
      if (xNormal.x < 0)
         rotX = -rotX;
      
      if (new Double(rotX).isNaN()) rotX = 0;

      // convert to degrees
      d_rotZ = rotZ * 180 / Math.PI;
      // Kept in degrees, the units of ROTATION_SCALE and the ±89 pitch limit.
      d_rotX = rotX * 180 / Math.PI;
   }

   /**
    * @see CursorTool#mouseDragged(MouseEvent)
    */
   public void mouseDragged(MouseEvent event)
   {
      respondToMouse(event);
   }

   /**
    * @see eltabex.mv.CursorTool#mouseMoved(MouseEvent)
    */
   public void mouseMoved(MouseEvent event)
   {
      // Motion without a button moves the camera only while roaming. Plain drags arrive through
      // mouseDragged.
      if (!d_roamMode) return;

      // make sure the freelook cursor is displayed as we roam
      getAttachedComponent().setCursor(d_toolCursor);

      respondToMouse(event);
   }
   public void mouseReleased(MouseEvent event) { /* ignore */ }

   public void mouseClicked(MouseEvent event)
   {
      // A middle click toggles roaming. The cursor is switched before the flag flips.
      if (event.getButton() == MouseEvent.BUTTON2)
      {
         // middle mouse button - start/stop roaming
         if (d_roamMode)
         {
            restoreSystemCursor();
         }
         else
         {
            getAttachedComponent().setCursor(d_toolCursor);
         }
         d_roamMode = !d_roamMode;
      }

      // Checked after the toggle. A click that ends roaming is forwarded to the selection tool,
      // while the click that starts it is not.
      if (!d_roamMode)
      {
         super.mouseClicked(event);

         // When not roaming, pass the click along to the selection tool
         d_selectionTool.mousePressed(event);
         d_selectionTool.mouseReleased(event);
      }
   }

   public void respondToMouse(MouseEvent event)
   {
      // Update modifiers, buttons, etc.
      updateCurrentEvent(event);

      // Without a Robot the pointer cannot be recentred, so roaming is not allowed.
      if (d_robot == null) d_roamMode = false;

      // Determine the current rotation angles based on the existing camera position
      calculateRotation();

      // get the change in the position of the mouse
      int deltaX = event.getX() - d_lastMouseLocation.x;
      int deltaY = event.getY() - d_lastMouseLocation.y;

      // constants for mouse modifiers for translation and rotation
      int rotModifiers = 0;
      int zModifier;
      int zAltModifier;
      int xModifier;
      int xAltModifier;
      int yModifier;
      int yAltModifier;

      if (d_roamMode)
      {
         // puts the mouse back at the last location on the canvas
         Point center = getAttachedComponent().getLocationOnScreen();
         // Warps the pointer back to the anchor in screen coordinates, the component origin plus
         // the anchor. Each delta is then relative to the same point, and the pointer never
         // reaches the screen edge.
         d_robot.mouseMove(center.x+d_lastMouseLocation.x, center.y+d_lastMouseLocation.y);

         // move with mouse moves
         yModifier = InputEvent.CTRL_DOWN_MASK;
         // While roaming, Ctrl or button 1 translates in X and Y together, and Alt or button 3
         // translates in Z. Each test requires every bit of its mask.
         yAltModifier = InputEvent.BUTTON1_DOWN_MASK;
         xModifier = yModifier;
         xAltModifier = yAltModifier;
         zModifier = InputEvent.ALT_DOWN_MASK;
         zAltModifier = InputEvent.BUTTON3_DOWN_MASK;
      }
      else
      {
         // when not in roam mode, move if button1 is held
         yModifier = InputEvent.CTRL_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK;
         // Outside roaming, button 1 must be held together with Ctrl (X/Y) or Alt (Z).
         yAltModifier = yModifier;
         xModifier = yModifier;
         xAltModifier = xModifier;
         zModifier = InputEvent.ALT_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK;
         zAltModifier = zModifier;
      }

      // is Y directional translation requested
      int sliceY = 0;
      if (((event.getModifiersEx() & yModifier) == yModifier) || ((event.getModifiersEx() & yAltModifier) == yAltModifier))
         sliceY = 1;

      // is Z directional translation requested
      int sliceZ = 0;
      if (((event.getModifiersEx() & zModifier) == zModifier) || ((event.getModifiersEx() & zAltModifier) == zAltModifier))
         sliceZ = 1;

      // is X directional translation requested
      int sliceX = 0;
      if (((event.getModifiersEx() & xModifier) == xModifier) || ((event.getModifiersEx() & xAltModifier) == xAltModifier))
         sliceX = 1;

      // are any translations neeed?
      boolean translation = false;
      if (sliceX != 0 || sliceY != 0 || sliceZ != 0) translation = true;

      // is rotation needed?
      boolean rotation = false;
      // rotModifiers is 0, so this mask test always passes. Any motion without a translation
      // modifier rotates, and translation always wins over rotation.
      if (!translation && (event.getModifiersEx() & rotModifiers) == rotModifiers)
         rotation = true;

      Camera cam = getView().getCamera();
      if (translation)
      {
         // user attempting to change the view, get projected amount
         double projX = TRANSLATION_SCALE * deltaX;
         // Screen Y grows downward, so it is negated. Moving the mouse 20 pixels up gives projY =
         // +1.0.
         double projY = -TRANSLATION_SCALE * deltaY;

         // Translate along FDS Z direction
         if (sliceZ != 0)
         {
            cam.translateWorld(new Vector3d(0, 0, projY), true);
         }

         // Translate perpendicular to FDS Z direction
         if (sliceY != 0)
         {
            Vector3d camRight = cam.getRightVector();
            Vector3d projVec = new Vector3d();
            // Z crossed with the camera's right vector is the forward direction on the ground.
            // Vertical motion therefore walks level no matter how far the view is pitched.
            projVec.cross(Geometry.VEC3D_ZPOS, camRight);
            projVec.normalize();
            projVec.scale( projY );

            cam.translateWorld(projVec, true);
         }

         // Translate along X direction
         if (sliceX != 0)
         {
            // Horizontal motion strafes along the camera's own X axis.
            cam.translateEye(projX, 0, 0, true);
         }
      }
      else if (rotation)
      {
         d_rotX = d_rotX - deltaY * ROTATION_SCALE;
         d_rotZ = d_rotZ - deltaX * ROTATION_SCALE;

         double rotNum = d_rotX / 360;
         // Wraps past one full turn, keeping the fraction: 370 degrees gives rotNum 1.028 and
         // becomes 10 degrees.
         if (rotNum > 1)
            d_rotX = 360 * (rotNum - Math.floor(rotNum));
         else if (rotNum < -1)
            d_rotX = 360 * (rotNum - Math.ceil(rotNum));

         rotNum = d_rotZ / 360;
         if (rotNum > 1)
            d_rotZ = 360 * (rotNum - Math.floor(rotNum));
         else if (rotNum < -1)
            d_rotZ = 360 * (rotNum - Math.ceil(rotNum));

         // Check the limits of the X rotation
         if (d_rotX > 89)
            d_rotX = 89;
         else if (d_rotX < -89)
            d_rotX = -89;
         // Pitch is clamped short of vertical because calculateRotation cannot recover yaw there.
         // The orientation is rebuilt from scratch, pitch about X before yaw about Z; swapping the
         // order changes the result.
         cam.resetRotation();
         cam.rotate(d_rotX, 1, 0, 0);
         cam.rotate(d_rotZ, 0, 0, 1);
      }

      getView().getSurface().repaint();

      // ensure move relative to this point
      if (!d_roamMode) d_lastMouseLocation = event.getPoint();
   }

   /**
    * @see CursorTool#keyReleased(KeyEvent)
    */
    public void keyReleased(KeyEvent k)
    {
       // Escape always leaves roaming and restores the system cursor.
       super.keyReleased(k,false);
       switch (k.getKeyCode())
       {
          case KeyEvent.VK_ESCAPE:
             restoreSystemCursor();
             d_roamMode = false;
             getView().getSurface().repaint();
             break;
       }
    }

    protected boolean isDrawable() { return false; }
}
