/*
 * Holds five boolean switches for a layer that has a native counterpart. Each setter changes one
 * switch and marks the object dirty so writeNativeData sends the values again. The schedule
 * methods call native methods on that counterpart by index through Native.manager. The constructor
 * starts with the layer and both schedule switches on, and with color and depth off.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;

public class QuickSaveRestoreLayer extends ANativelyMirrored implements ILayer
{
   private boolean d_enabled;
   private boolean d_colorEnabled;
   private boolean d_depthEnabled;
   private boolean d_colorScheduleEnabled;
   private boolean d_depthScheduleEnabled;
   
   public QuickSaveRestoreLayer() {
      d_enabled = true;
      d_colorEnabled = false;
      d_depthEnabled = false;
      d_colorScheduleEnabled = true;
      d_depthScheduleEnabled = true;
      markNativeDirty();
   }
   
   public void writeNativeData(INativeStream stream) {
      // The booleans are written as enabled, depth, color, depth schedule, color schedule, which
      // is not the field order. The native reader depends on this sequence, so any reorder here
      // must be matched there.
      stream.writeBooleans(d_enabled, d_depthEnabled, d_colorEnabled, d_depthScheduleEnabled, d_colorScheduleEnabled);
   }
   
   public Class resolveNativeClass() {
      return QuickSaveRestoreLayer.class;
   }
   
   public void setEnabled(boolean enabled) {
      d_enabled = enabled;
      markNativeDirty();
   }
   public boolean isEnabled() {
      return d_enabled;
   }
   
   public void setColorEnabled(boolean enabled) {
      d_colorEnabled = enabled;
      markNativeDirty();
   }
   public boolean isColorEnabled() {
      return d_colorEnabled;
   }
   
   public void setDepthEnabled(boolean enabled) {
      d_depthEnabled = enabled;
      markNativeDirty();
   }
   public boolean isDepthEnabled() {
      return d_depthEnabled;
   }

   public void setColorScheduleEnabled(boolean enabled) {
      d_colorScheduleEnabled = enabled;
      markNativeDirty();
   }
   
   public void setDepthScheduleEnabled(boolean enabled) {
      d_depthScheduleEnabled = enabled;
      markNativeDirty();
   }
   
   /**
    * These indices choose the native method that execMethod runs and must match the native side's
    * numbering. Unlike SceneLayout.removeLayer, the calls below do not flush and read no result.
    */
   private static final int method_scheduleFullRestore = 0;
   private static final int method_scheduleColorRestore = 1;
   private static final int method_scheduleDepthRestore = 2;
   public void scheduleFullRestore() {
      Native.manager.execMethod(QuickSaveRestoreLayer.class, this, method_scheduleFullRestore);
   }
   public void scheduleColorRestore() {
      Native.manager.execMethod(QuickSaveRestoreLayer.class, this, method_scheduleColorRestore);
   }
   public void scheduleDepthRestore() {
      Native.manager.execMethod(QuickSaveRestoreLayer.class, this, method_scheduleDepthRestore);
   }
}
