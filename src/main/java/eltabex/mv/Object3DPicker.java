package eltabex.mv;

import java.awt.Point;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.scene3d.nativebuffered.View;
import melvotra.util.KeyableObject;

/**
 * <p>
 * This class is responsible for translating the pick operation from EltaBex's picking system into
 * the native picking methods.
 * </p>
 * <p>
 * There are two versions of pick: ray pick and frustum pick.  The ray pick requires a ray, which is
 * simply a start and end point in global space.  The pick methods require an epsilon pick tolerance, too.
 * Frustum pick requires a frustum consisting of eight points in global space. The first four are the
 * front corners of the box in sequence and the second four are the corresponding back corners.
 * </p>
 * <p>
 * Picking uses a distance tolerance of 5 pixels.
 * </p>
 */
public class Object3DPicker extends ANativelyMirrored
{
//------------------------------------------------------------------------------------------------------------------------------

   public Object3DPicker(ModelScene modelScene, View view)
   {
      d_scene = modelScene;
      d_view = view;

      // Fields are assigned before native construction, so the scene is already set whenever its
      // data is written.
      nativeConstructed(Object3DPicker.class);
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   public void writeNativeData(INativeStream output)
   {
      // Only the scene crosses to the native side. The view stays in Java and turns screen points
      // into world points.
      output.write(d_scene);
   }

//------------------------------------------------------------------------------------------------------------------------------

   @Override
   public Class resolveNativeClass()
   {
      return Object3DPicker.class;
   }

//------------------------------------------------------------------------------------------------------------------------------

   /**
    * Returns the top-level picked objects that lie along the forward ray.
    */
   public Object[] pickObjects(Point screenCoords)
   {
      // Window coordinates become view-screen coordinates first. screenToWorld then uses depth 0.0
      // for the near end of the ray and 1.0 for the far end.
      Point2d viewCoords = d_view.windowScreenToViewScreen(screenCoords);

      Point3d start = d_view.screenToWorld(viewCoords, 0.0);
      Point3d end = d_view.screenToWorld(viewCoords, 1.0);

      return getObjectsFromBuffer(pickRayObjects(getKey(), start.x, start.y, start.z, end.x, end.y, end.z, PICK_TOLERANCE_PIXELS));
   }

//------------------------------------------------------------------------------------------------------------------------------

   /**
    * Picks objects contained by the frustum defined by the given pair of corners on the near and far clipping planes as
    * they appeared in the window on screen.
    * @param containedOnly true if we want only objects totally contained by frustum
    */
   public Object[] pickObjects(Point corner1, Point corner2, boolean containedOnly)
   {
      // A drag with zero width or height encloses nothing, so an empty array is returned without a
      // native call.
      if (corner1.x == corner2.x || corner1.y == corner2.y) {
         return new Object[0];
      }

      // This swaps the caller's own Point objects in place, so afterwards corner1 holds the
      // smaller x and y.
      rectify(corner1, corner2);

      Point2d bl = d_view.windowScreenToViewScreen(corner1);
      Point2d tr = d_view.windowScreenToViewScreen(corner2);
      Point2d tl = new Point2d(bl.x, tr.y);
      Point2d br = new Point2d(tr.x, bl.y);

      Point3d blNear = d_view.screenToWorld(bl, 0.0);
      Point3d tlNear = d_view.screenToWorld(tl, 0.0);
      Point3d trNear = d_view.screenToWorld(tr, 0.0);
      Point3d brNear = d_view.screenToWorld(br, 0.0);
      Point3d blFar = d_view.screenToWorld(bl, 1.0);
      Point3d tlFar = d_view.screenToWorld(tl, 1.0);
      Point3d trFar = d_view.screenToWorld(tr, 1.0);
      Point3d brFar = d_view.screenToWorld(br, 1.0);

      // The corner order must match the native parameter list: bl, tl, tr, br for the near four,
      // then the same order for the far four.
      return getObjectsFromBuffer(pickFrustumObjects(getKey(),
                                                          blNear.x, blNear.y, blNear.z,
                                                          tlNear.x, tlNear.y, tlNear.z,
                                                          trNear.x, trNear.y, trNear.z,
                                                          brNear.x, brNear.y, brNear.z,
                                                          blFar.x, blFar.y, blFar.z,
                                                          tlFar.x, tlFar.y, tlFar.z,
                                                          trFar.x, trFar.y, trFar.z,
                                                          brFar.x, brFar.y, brFar.z,
                                                          containedOnly));
   }

//------------------------------------------------------------------------------------------------------------------------------

   private native ByteBuffer pickRayObjects(int key, double start_x, double start_y, double start_z, double end_x, double end_y, double end_z, double tolerance);
   private native ByteBuffer pickFrustumObjects(int key, double bl_near_x, double bl_near_y, double bl_near_z,
                                          double tl_near_x, double tl_near_y, double tl_near_z,
                                          double tr_near_x, double tr_near_y, double tr_near_z,
                                          double br_near_x, double br_near_y, double br_near_z,
                                          double bl_far_x, double bl_far_y, double bl_far_z,
                                          double tl_far_x, double tl_far_y, double tl_far_z,
                                          double tr_far_x, double tr_far_y, double tr_far_z,
                                          double br_far_x, double br_far_y, double br_far_z, boolean containedOnly);

//------------------------------------------------------------------------------------------------------------------------------

   private void rectify(Point loc1, Point loc2)
   {
      int   tempX;
      int   tempY;

      // Each axis is ordered on its own, and equal values are left as they are.
      if (loc2.x < loc1.x) {
         tempX = loc1.x;
         loc1.x = loc2.x;
         loc2.x = tempX;
      }

      if (loc2.y < loc1.y) {
         tempY = loc1.y;
         loc1.y = loc2.y;
         loc2.y = tempY;
      }
   }

//------------------------------------------------------------------------------------------------------------------------------

   /**
    * Given a buffer of keys that were written by one of the native pick functions, it
    * reads that data and returns an array of objects that match the keys in it.
    */
   protected Object[] getObjectsFromBuffer(ByteBuffer input)
   {
      // A null buffer means nothing was picked, and callers still get an array.
      if (input == null) {
         return new Object[0];
      }

      // The native side writes in host byte order. ByteBuffer defaults to big-endian, which would
      // misread the ints on a little-endian machine.
      input.order(ByteOrder.nativeOrder());

      // The buffer holds one int count, then that many int keys. For example, two picks take 12
      // bytes: count 2, key, key.
      int            numObjs = input.getInt();
      assert(numObjs != 0) : "The native method, Object3DPicker::getObjects(), should return null if there are no picked objects.";

      Object[]  result = new Object[numObjs];

      for (int count = 0; count < numObjs; count++) {
         int         key = input.getInt();
         result[count] = KeyableObject.KEY_GENERATOR.getFirstObjectWithKey(Integer.valueOf(key));
      }

      return result;
   }

//------------------------------------------------------------------------------------------------------------------------------

   private final ModelScene  d_scene;
   private final View        d_view;

   /**
    * Only ray picks use this tolerance; frustum picks take none.
    */
   private static final double PICK_TOLERANCE_PIXELS   = 5.0;

//------------------------------------------------------------------------------------------------------------------------------

}
