/*
 * Routes domain objects to the display manager for their kind. FDS objects, devices and grids each
 * have their own manager, and all of them share one surface display manager. When built with
 * bounded normals it also keeps a rasterization manager. While the FDS preview action is selected,
 * that manager's displays follow FDS objects on add, remove and scene toggling. Objects of other
 * kinds are ignored by every routing method.
 */
package eltabex.mv.displays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.devices.IDevice;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.rasterization.FDSObjectRasterization;
import eltabex.mv.ModelScene;
import eltabex.mv.ModelView;

import melvotra.scene3d.nativebuffered.IRenderable;
import melvotra.scene3d.nativebuffered.ISceneObject;
import melvotra.scene3d.nativebuffered.Object3D;
import melvotra.util.FilteredCollection;

/**
 * Manages graphical representations of EltaBex domain objects.
 */
public class DisplayManager
{
   private final PyroMod d_domain;
   private final ModelView d_mv;
   private final ModelScene d_scene;
   
   // Managers
   public GridDisplayManager d_gridDispMan;
   public FloorDisplayManager d_floorDispMan;
   public SurfaceDisplayManager d_materialDispMan;
   public FDSObjectDisplayManager d_fdsDispMan;
   public DeviceDisplayMgr d_devcDispMan;
   /**
    * Stays null unless the constructor received boundedNormals, so every use checks it.
    */
   public FDSObjRastDisplayManager d_rastDispMan;
   
   public DisplayManager(PyroMod domain, ModelView mv, ModelScene scene, 
         boolean boundedNormals, SurfaceDisplayManager matDispMgr)
   {
      d_domain = domain;
      d_mv = mv;
      d_scene = scene;
      
      // A manager passed in is reused, letting several DisplayManager instances share surface
      // displays. Otherwise a new one is made.
      d_materialDispMan = (matDispMgr == null) ? 
            new SurfaceDisplayManager(domain) : matDispMgr;
      
      d_gridDispMan = new GridDisplayManager(domain, scene, d_materialDispMan, mv);
      d_floorDispMan = new FloorDisplayManager(domain, scene, mv);
      d_fdsDispMan = new FDSObjectDisplayManager(domain, scene, d_materialDispMan);
      d_devcDispMan = new DeviceDisplayMgr(domain, scene, d_materialDispMan);
      // Preview mode alone creates the rasterization manager. The preview action state is checked
      // separately at each call.
      if (boundedNormals) // FDS Preview Mode
         d_rastDispMan = new FDSObjRastDisplayManager(domain, mv, scene, d_fdsDispMan, 
               d_gridDispMan, d_materialDispMan);
   }
   
   /**
    * Returns null for anything that is not an FDS object, device or grid, including floors.
    * Callers skip those objects.
    */
   private IDisplayManager getDispManager(Object obj)
   {
      if (obj instanceof FDSObject)
         return d_fdsDispMan;
      else if (obj instanceof IDevice)
         return d_devcDispMan;
      else if (obj instanceof Grid)
         return d_gridDispMan;
      else
         return null;
   }
   
   public void add(Collection<?> objs)
   {
      // The preview state is read once, so one call treats every object the same way.
      boolean capping = d_mv.getFDSPreviewAction().isSelected();
      for (Object obj : objs)
      {
         IDisplayManager mgr = getDispManager(obj);
         if (mgr != null)
            mgr.addDisplays(Arrays.asList(obj));
         
         if (obj instanceof FDSObject)
         {
            if (capping && d_rastDispMan != null)
            {
               // A rasterization display is added only if the object already has a rasterization.
               FDSObjectRasterization rast = d_domain.getRasterizations().getRasterization(
                     (FDSObject)obj);
               if (rast != null)
                  d_rastDispMan.addDisplays(rast);
            }
         }
      }
   }
   
   public void remove(Collection<?> objs)
   {
      // Rasterization displays are removed only when preview is selected at the time of this call.
      boolean capping = d_mv.getFDSPreviewAction().isSelected();

      for (Object obj : objs)
      {
         IDisplayManager mgr = getDispManager(obj);
         if (mgr != null)
            mgr.removeDisplays(Arrays.asList(obj));
         
         if (obj instanceof FDSObject)
         {
            if (capping && d_rastDispMan != null)
            {
               FDSObjectRasterization rast = d_domain.getRasterizations().getRasterization(
                     (FDSObject)obj);
               if (rast != null)
                  d_rastDispMan.removeDisplays(rast);
            }
         }
      }
   }
   
   /**
    * Prepare for visibility toggling or temporary shut off of display.
    * This method does not dispose of the renderer or the display. These
    * will have to be handled separately.
    */
   public void removeFromScene(Collection<?> objs)
   {
      // Rasterization displays are taken out of the scene before the FDS object's own display.
      // addToScene reverses this order.
      boolean capping = d_mv.getFDSPreviewAction().isSelected();

      for (Object obj : objs)
      {
         if (obj instanceof FDSObject)
         {
            if (capping && d_rastDispMan != null)
            {
               FDSObjRastDisplay rast = d_rastDispMan.getObjectDisplay((FDSObject)obj);
               if (rast != null)
                  d_rastDispMan.removeFromScene(Arrays.asList(rast));
            }

            // The display stays in its manager's map, so addToScene can put the same instance
            // back.
            GeomDisplay<FDSObject> disp = d_fdsDispMan.getDisplay((FDSObject)obj);
            d_fdsDispMan.removeFromScene(disp);
         }
         else if (obj instanceof IDevice)
         {
            GeomDisplay<IDevice> disp = d_devcDispMan.getDisplay((IDevice)obj);
            d_devcDispMan.removeFromScene(disp);
         }
         else if (obj instanceof Grid)
         {
            GridDisplay disp = d_gridDispMan.getDisplay((Grid)obj);
            d_gridDispMan.removeFromScene(Arrays.asList(disp));
         }
      }
      
   }
   
   /**
    * Reverses the process of removeFromScene. 
    */
   public void addToScene(Collection<?> objs)
   {
      boolean capping = d_mv.getFDSPreviewAction().isSelected();

      for (Object obj : objs)
      {
         if (obj instanceof FDSObject)
         {
            // The FDS object's display returns before its rasterization display, mirroring
            // removeFromScene.
            GeomDisplay<FDSObject> disp = d_fdsDispMan.getDisplay((FDSObject)obj);
            d_fdsDispMan.addToScene(disp);
            
            if (capping && d_rastDispMan != null)
            {
               FDSObjRastDisplay rast = d_rastDispMan.getObjectDisplay((FDSObject)obj);
               
               if (rast != null)
                  d_rastDispMan.addToScene(Arrays.asList(rast));
            }
         }
         else if (obj instanceof IDevice)
         {
            GeomDisplay<IDevice> disp = d_devcDispMan.getDisplay((IDevice)obj);
            d_devcDispMan.addToScene(disp);
         }
         else if (obj instanceof Grid)
         {
            GridDisplay disp = d_gridDispMan.getDisplay((Grid)obj);
            d_gridDispMan.addToScene(Arrays.asList(disp));
         }
      }
      
   }
   
   /**
    * Objects of other kinds add nothing. The list holds the FDS, device and grid displays in input
    * order.
    */
   public Collection<Object3D> getDisplays(Collection<?> objs)
   {
      // Gather up the displays of the passed objects
      Collection<Object3D> disps = new ArrayList<Object3D>();
      
      for (Object val : objs)
      {
         if (val instanceof FDSObject)
            disps.add(d_fdsDispMan.getDisplay((FDSObject)val));
         else if (val instanceof IDevice)
            disps.add(d_devcDispMan.getDisplay((IDevice)val));
         else if (val instanceof Grid)
            disps.add(d_gridDispMan.getDisplay((Grid)val));
      }

      return disps;
   }
   
   public void addDisplaysToScene(Collection<Object3D> disps)
   {
      // Each display is added once as a scene object and once as a renderable, each time only if
      // it implements that interface. A display implementing both is registered both ways.
      d_scene.addSceneObjects(new FilteredCollection<ISceneObject>(
            disps, ISceneObject.class));

      d_scene.addRenderableObjects(new FilteredCollection<IRenderable>(
            disps, IRenderable.class));
   }
   
   /**
    * Removes the passed displays from the scene.
    * This method <b>does not</b> dispose of the displays! These
    * will have to be handled separately.
    */
   public void removeDisplaysFromScene(Collection<Object3D> disps)
   {
      // Uses the same two interface filters as addDisplaysToScene, so displays added there are
      // removed the same way.
      d_scene.removeSceneObjects(new FilteredCollection<ISceneObject>(
            disps, ISceneObject.class));
      
      d_scene.removeRenderableObjects(new FilteredCollection<IRenderable>(
            disps, IRenderable.class));
   }
   
   /**
    * Updates the displays of the provided objects.
    */
   public void updateDisplays(Collection<?> objs)
   {
      // Only objects with a manager are updated. Rasterization displays are not refreshed here.
      for (Object obj : objs)
      {
         IDisplayManager mgr = getDispManager(obj);
         if (mgr == null)
            continue;
         
         mgr.updateDisplays(Arrays.asList(obj));
      }
   }
   
   public ModelScene getScene() { return d_scene; }
}
