/*
 * A layer with a native counterpart that holds a camera and a background. Each setter marks it
 * dirty, and writeNativeData sends both references in one call, camera first.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.INativeStream;

public class Scene extends IRenderable implements ILayer
{
   private Camera d_camera = null;
   private IBackground d_background = null;
   
   public Scene() {
      nativeConstructed(Scene.class);
   }
   
   public void writeNativeData(INativeStream stream) {
      stream.write(d_camera, d_background);
   }

   public Class resolveNativeClass() {
      return Scene.class;
   }

   public IBackground getBackground() {
      return d_background;
   }
   public void setBackground(IBackground background) {
      d_background = background;
      markNativeDirty();
   }
   
   public Camera getCamera() {
      return d_camera;
   }
   public void setCamera(Camera camera) {
      d_camera = camera;
      markNativeDirty();
   }
}
