/*
 * An AWT canvas that renders through a native surface. Key, size, layout and depth reads go to a
 * helper RenderWindow, which may share a context with another surface. Native resources are
 * created lazily on first render and freed in removeNotify. d_canRender lets a render start only
 * after addNotify has run and while no other render is in progress.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import melvotra.io.nativexfer.Native;

public class RenderComponent extends Canvas implements IConcreteRenderSurface {
   private boolean d_nativeSurfaceCreated = false;
   private boolean d_canRender            = false;
   private boolean d_resourcesValid       = false;

   private native void lock(int surfKey);
   private native void unlock(int surfKey);
   private native boolean initResources(int surfKey, int sharedCtxKey);
   private native void freeResources(int surfKey);

   private final RenderWindow d_helperSurface;

   public RenderComponent() {
      this(null);
      setMinimumSize(new Dimension(0, 0));
   }

   public RenderComponent(IRenderSurface useContextOwnedBy) {
      d_helperSurface = new RenderWindow(useContextOwnedBy);
   }

   /**
    * Runs the native init once per native surface lifetime and caches the result. When there is no
    * sharing surface, 0 is passed as the shared context key. removeNotify clears both flags, so
    * the next render initializes again.
    */
   public boolean initResources() {
      if (!d_nativeSurfaceCreated) {
         IRenderSurface ctxFrom = d_helperSurface.getSharingSurface();
         d_resourcesValid = initResources((int)getKey(), ctxFrom != null ? (int)ctxFrom.getKey() : 0);
         d_nativeSurfaceCreated = true;
      }
      return d_resourcesValid;
   }

   public float getZValue(int x, int y) {
      return d_helperSurface.getZValue(x, y);
   }

   public void setSize(int w, int h) {
      super.setSize(w, h);
      d_helperSurface.setSize(w, h);
   }
   
   public void setBounds(int x, int y, int w, int h) {
      super.setBounds(x,y,w,h);
      d_helperSurface.setSize(w, h);
   }

   public void setLayout(SceneLayout layout) {
      d_helperSurface.setLayout(layout);
   }

   public SceneLayout getLayout() {
      return d_helperSurface.getLayout();
   }

   public void updateLayout() {
      d_helperSurface.updateLayout();
   }

   public void addNotify() {
      // d_canRender becomes true only after super.addNotify has created the native peer.
      super.addNotify();
      d_canRender = true;
      setVisible(false);
      setVisible(true);
   }

   public void removeNotify() {
      // Rendering is turned off and pending native work is flushed before the surface's resources
      // are freed. Both flags are then cleared so that a later addNotify and render set the
      // surface up from scratch.
      d_canRender = false;
      Native.manager.flush();
      freeResources((int)getKey());
      d_nativeSurfaceCreated = false;
      d_resourcesValid       = false;
      super.removeNotify();
   }

   public void redraw() {
      render();
   }

   /**
    * Calling paint directly skips the background clear that Canvas.update would do before
    * painting.
    */
   public void update(Graphics g) {
      paint(g);
   }
   
   public void repaint() {
      super.repaint();
   }

   public void paint(Graphics g) {
      render(new Viewport(0,0,getWidth(),getHeight()));
   }
   
   public void render() {
      render(new Viewport(0,0,getWidth(),getHeight()));
   }

   /**
    * Pending native commands are flushed before init. The helper's render is bracketed by lock and
    * unlock of the native surface and timed by the FPS timer. Clearing d_canRender at entry stops
    * a nested call from rendering again.
    */
   public synchronized void render(Viewport vp) {
      if (d_canRender) {
         d_canRender = false;
         Native.manager.flush();
         if (!initResources()) return;
         d_helperSurface.getFPSTimer().start();
         lock((int)getKey());
         d_helperSurface.render(vp);
         unlock((int)getKey());
         d_helperSurface.getFPSTimer().stop();
         d_canRender = true;
      }
   }

   public void setKey(Integer key) {
      d_helperSurface.setKey(key);
   }
   
   public Integer getKey() {
      return d_helperSurface.getKey();
   }
   
   /**
    * Converts an AWT rectangle (y grows downward) into a viewport whose y counts from the bottom;
    * null gives the whole component. Example: height 100, r.y 10, r.height 20 gives y0 = 100 - 30
    * - 1 = 69.
    */
   private final Viewport rectToVp(Rectangle r) {
      if (r == null) {
         return new Viewport(0,0,getWidth(),getHeight());        
      }
      else {
         int w  = r.width;
         int h  = r.height;
         int x0 = r.x;
         int y0 = getHeight() - (r.y + r.height) - 1;
         return new Viewport(x0, y0, w, h);
      }
   }
   
}
