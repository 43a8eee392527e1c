/*
 * Keeps the width and height of a native layout and forwards layer operations to it by method
 * index through Native.manager. A size change only marks the object dirty for the next write.
 * removeLayer differs from the other calls in that it flushes and reads back a boolean.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;

public class SceneLayout extends IRenderable
{
   private int d_width, d_height;
   
   public SceneLayout() {
      nativeConstructed(SceneLayout.class);
   }
   
   public void writeNativeData(INativeStream stream) {
      stream.writeInts(d_width, d_height);
   }

   public Class resolveNativeClass() {
      return SceneLayout.class;
   }
   
   public void setSize(int w, int h) {
      d_width = w; d_height = h;
      markNativeDirty();
   }
   
   public int getWidth() {
      return d_width;
   }
   
   public int getHeight() {
      return d_height;
   }
   
   /**
    * These indices select the native method and must match the native side's numbering.
    */
   private static final int method_layoutScenes = 0;
   private static final int method_addLayer = 1;
   private static final int method_insertLayer = 2;
   private static final int method_removeLayer = 3;
   private static final int method_getBounds = 4;
   
   public void layoutScenes() {
      Native.manager.execMethod(SceneLayout.class, this, method_layoutScenes);
   }
   
   /**
    * relativeToWindow is passed through unchanged; the native side decides what it means.
    */
   public void addLayer(ILayer layer, boolean relativeToWindow) {
      Native.manager.execMethod(SceneLayout.class, this, method_addLayer, layer, relativeToWindow);
   }
   
   public void insertLayer(ILayer layer, int position, boolean relativeToWindow) {
      Native.manager.execMethod(SceneLayout.class, this, method_insertLayer, layer, position, relativeToWindow);
   }
   
   public boolean removeLayer(ILayer layer) {
      Native.manager.execMethod(SceneLayout.class, this, method_removeLayer, layer);
      // The flush comes before readBoolean so that the call is sent before its boolean result is
      // read.
      Native.manager.flush();
      return Native.manager.readBoolean();
   }
   
   
}
