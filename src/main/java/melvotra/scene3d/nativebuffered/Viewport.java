/*
 * An integer rectangle (x, y, width, height) with no setters and a native counterpart. It is
 * marked dirty at construction, so its values are written in x, y, w, h order.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;

public class Viewport extends ANativelyMirrored
{
   private int d_x, d_y, d_w, d_h;
   public Viewport(int x, int y, int w, int h) {
      d_x = x; d_y = y; d_w = w; d_h = h;
      markNativeDirty();
   }
   
   public void writeNativeData(INativeStream stream) {
      stream.writeInts(d_x, d_y, d_w, d_h);
   }

   public Class resolveNativeClass() {
      return Viewport.class;
   }
   
   public int x() { return d_x; }
   public int y() { return d_y; }
   public int w() { return d_w; }
   public int h() { return d_h; }
}
