/*
 * Pairs a render surface with a scene and sends coordinate conversions and zooms to the scene's
 * current camera. Most calls first ask the surface to update its layout, so the camera works with
 * current sizes. AWT window points have y growing downward, while view-screen points count y from
 * the bottom; the two flip methods convert between them.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Point;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

public class View
{
   private final Scene d_scene;
   private final IRenderSurface d_surface;
   
   public View(IRenderSurface surface, Scene scene) {
      d_scene = scene;
      d_surface = surface;
   }
   
   public Scene getScene() {
      return d_scene;
   }
   
   public Camera getCamera() {
      return d_scene.getCamera();
   }
   
   public IRenderSurface getSurface() {
      return d_surface;
   }
   
   public void zoomAboutPoint(double factor, Point2d windowPoint) {
      // The window point is mapped into camera space at screen z 0. Only its x and y go to the
      // camera, which performs the zoom about that point.
      Point3d p3d = screenToCamera(new Point3d(windowPoint.x, windowPoint.y, 0));
      Point2d p2d = new Point2d(p3d.x, p3d.y);
      d_surface.updateLayout();
      getCamera().zoomAboutPoint(factor, p2d);
   }
   
   // alter the projection transform to scale the image in the view by multiplying it
   // by 'factor'.  to account for different aspect ratios the focal point can be located anywhere
   // on the screen (window) x \in [-halfScreenWidth, halfScreenWidth]
   //             and y \in [-halfScreenHeight, halfScreenHeight]
   // the method of constraining the point in the view is implementation dependent
   public void zoom(double factor, Point2d windowPoint) {
      Point3d p3d = screenToCamera(new Point3d(windowPoint.x, windowPoint.y, 0));
      Point2d p2d = new Point2d(p3d.x, p3d.y);
      d_surface.updateLayout();
      getCamera().zoom(factor, p2d);
   }
   
   /**
    * Zooms about the surface centre; for an 800x600 surface the focal point is (400, 300).
    */
   public void zoom(double factor) {
      double w = getSurface().getWidth();
      double h = getSurface().getHeight();
      d_surface.updateLayout();
      zoom(factor, new Point2d(w*0.5, h*0.5));
   }
   
   public Point3d worldToView(Point3d worldPoint) {
      d_surface.updateLayout();
      return d_scene.getCamera().worldToView(worldPoint);
   }
   
   public Point4d worldToView(Point4d worldPoint) {
      d_surface.updateLayout();
      return d_scene.getCamera().worldToView(worldPoint);
   }
   
   public Point3d viewToWorld(Point3d viewPoint) {
      d_surface.updateLayout();
      return d_scene.getCamera().viewToWorld(viewPoint);
   }
   
   public Point4d viewToWorld(Point4d viewPoint) {
      d_surface.updateLayout();
      return d_scene.getCamera().viewToWorld(viewPoint);
   }
   
   public Point3d worldToLocal(Point3d worldPoint) {
      d_surface.updateLayout();
      return d_scene.getCamera().worldToLocal(worldPoint);
   }
   
   public Point3d worldToScreen(Point3d worldPoint) {
      d_surface.updateLayout();
      return d_scene.getCamera().worldToScreen(worldPoint);
   }
   
   public Point3d worldToScreen(Point4d worldPoint) {
      d_surface.updateLayout();
      return d_scene.getCamera().worldToScreen(worldPoint);
   }
   
   public Point3d screenToWorld(Point3d screenPoint) {
      d_surface.updateLayout();
      return d_scene.getCamera().screenToWorld(screenPoint);
   }
   
   /**
    * This overload does not refresh the layout itself; the Point3d overload it calls does.
    */
   public Point3d screenToWorld(Point2d screenPoint, double screenZ) {
      return screenToWorld(new Point3d(screenPoint.x, screenPoint.y, screenZ));
   }

   public double screenToWorld(double screenLength, Point3d worldLoc) {
      d_surface.updateLayout();
      return d_scene.getCamera().screenToWorld(screenLength, worldLoc);
   }
   
   public Point3d viewToScreen(Point4d viewPoint) {
      d_surface.updateLayout();
      return d_scene.getCamera().viewToScreen(viewPoint);
   }
   
   public Point3d viewToScreen(Point3d viewPoint) {
      d_surface.updateLayout();
      return d_scene.getCamera().viewToScreen(viewPoint);
   }
   
   public Point3d screenToView(Point3d screenPoint) {
      d_surface.updateLayout();
      return d_scene.getCamera().screenToView(screenPoint);
   }
   
   public double screenToView(double screenLength) {
      d_surface.updateLayout();
      return d_scene.getCamera().screenToView(screenLength);
   }

   /**
    * When the surface is concrete, the depth stored at that pixel is used as screen z; otherwise z
    * is 0. The coordinates are truncated to ints for the depth read.
    */
   public Point3d screenToWorld(Point2d windowPoint) {
      double screenZ = 0;
      if (d_surface instanceof IConcreteRenderSurface) {
         screenZ = ((IConcreteRenderSurface)d_surface).getZValue((int)windowPoint.x, (int)windowPoint.y);
      }
      return screenToWorld(new Point3d(windowPoint.x, windowPoint.y, screenZ));
   }
   
   public double screenToWorld(double screenX) {
      return screenToWorld(screenX, 0);
   }
   
   /**
    * Measures a screen length in world units as the world distance between screen points (screenX,
    * 0) and (0, 0) at the given screen depth. screenX 10 gives the world length that ten pixels
    * span at that depth.
    */
   public double screenToWorld(double screenX, double screenZ) {
      return screenToWorld(new Point3d(screenX,0,screenZ)).distance(screenToWorld(new Point3d(0,0,screenZ)));
   }
   
   public Point3d screenToCamera(Point3d screenPoint) {
      d_surface.updateLayout();
      return d_scene.getCamera().screenToCamera(screenPoint);
   }
   
   public Point2d windowScreenToViewScreen(Point awtPt) {
      return windowScreenToViewScreen(new Point2d(awtPt.x, awtPt.y));
   }
   
   /**
    * Flips y: on a surface 600 pixels high, AWT y 0 becomes 599 and 599 becomes 0, and x is
    * unchanged. The flip undoes itself, so viewScreenToWindowScreen uses the same formula.
    */
   public Point2d windowScreenToViewScreen(Point2d awtPt) {
      double x     = awtPt.x;
      double y     = d_surface.getHeight() - awtPt.y - 1;
      return new Point2d(x,y);
   }
   
   public Point2d viewScreenToWindowScreen(Point2d glPt) {
      double x      = glPt.x;
      double y      = d_surface.getHeight() - glPt.y - 1;
      return new Point2d(x, y);
   }

   public Point3d constrainPointToView(Point3d p, Point3d x) {
      d_surface.updateLayout();
      return d_scene.getCamera().constrainPointToView(p, x);
   }
}
