/*
 * A concrete render surface that only records an optional surface to share a context with; the
 * no-argument constructor leaves it null. RenderComponent reads it to choose a shared context key.
 */
package melvotra.scene3d.nativebuffered;

public class RenderWindow extends ConcreteRenderSurface {
   private IRenderSurface d_sharingSurface = null; 
   
   public RenderWindow() {
      this(null);
   }
   
   public Class resolveNativeClass() {
      return RenderWindow.class;
   }
   
   public RenderWindow(IRenderSurface fromSurface) {
      d_sharingSurface = fromSurface;
   }
      
   public IRenderSurface getSharingSurface() {
      return d_sharingSurface;
   }
}
