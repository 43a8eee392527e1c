/*
 * Holds the location, colour, visibility and base camera of an origin marker drawn on the native
 * side. Each setter stores its value and calls markNativeDirty, and writeNativeData streams the
 * fields in a fixed order: three location doubles, four colour floats, the visibility flag, then
 * the camera. The constructor calls nativeConstructed only after the fields are set.
 */
package eltabex.mv;

import java.awt.Color;

import javax.vecmath.Point3d;

import melvotra.io.nativexfer.INativeStream;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.IRenderable;

public class Origin extends IRenderable
{
//------------------------------------------------------------------------------------------------------------------------------

   public Origin(Point3d location)
   {
      // The location is copied here and in setLocation, so later changes to the caller's point do
      // not move the marker; getLocation, however, returns the stored point itself.
      d_location  = new Point3d(location);
      d_color     = Color.BLACK;

      nativeConstructed(Origin.class);
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   public void writeNativeData(INativeStream output)
   {
      output.writeDoubles(d_location.x, d_location.y, d_location.z);
      // getComponents fills the new four-float array with the colour's components followed by
      // alpha.
      output.writeFloats(d_color.getComponents(new float[4]));
      output.writeBoolean(d_visible);
      // d_baseCamera is null here until setBaseCamera has been called.
      output.write(d_baseCamera);
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   public Class resolveNativeClass()
   {
      return Origin.class;
   }

//------------------------------------------------------------------------------------------------------------------------------

   public void setLocation(Point3d location)
   {
      d_location = new Point3d(location);
      markNativeDirty();
   }

   public Point3d getLocation()
   {
      return d_location;
   }

//------------------------------------------------------------------------------------------------------------------------------

   public void setColor(Color color)
   {
      d_color = color;
      markNativeDirty();
   }

   public Color getColor()
   {
      return d_color;
   }

//------------------------------------------------------------------------------------------------------------------------------

   public void setVisible(boolean visible)
   {
      d_visible = visible;
      markNativeDirty();
   }

   public boolean isVisible()
   {
      return d_visible;
   }

//------------------------------------------------------------------------------------------------------------------------------

   public void setBaseCamera(Camera baseCamera)
   {
      d_baseCamera = baseCamera;
      markNativeDirty();
   }

   public Camera getBaseCamera()
   {
      return d_baseCamera;
   }

//------------------------------------------------------------------------------------------------------------------------------

   private Point3d     d_location;
   private Color       d_color;
   /**
    * New markers are visible by default.
    */
   private boolean     d_visible      = true;
   private Camera      d_baseCamera;

//------------------------------------------------------------------------------------------------------------------------------

}
