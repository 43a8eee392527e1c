/*
 * Geometry display manager for devices. It draws devices from the mediator's device list and uses
 * the selection model for highlighting.
 */
package eltabex.mv.displays;

import java.util.Collection;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.measurers.Clock;
import eltabex.mv.ModelScene;

import melvotra.util.FilteredCollection;
import melvotra.util.IObjectFilter;

/**
 * Handles rendering of all device representations.
 */
public class DeviceDisplayMgr extends AGeomDisplayMgr<IDevice>
{
   
   public DeviceDisplayMgr(PyroMod mediator, ModelScene scene,
         SurfaceDisplayManager materialDispMan)
   {
      super(mediator, scene, materialDispMan, IDevice.class);
   }
   
   protected Collection<? extends IDevice> filterObjs(
         Collection<? extends IDevice> ldevcs)
   {
      // Runs the devices through a FilteredCollection whose filter tests for Clock. The result
      // feeds every add, remove and update in the base class.
      return new FilteredCollection<IDevice>(ldevcs, IDevice.class, 
            new IObjectFilter<IDevice>()
            {
               public boolean shouldFilter(IDevice obj)
               {
                  return obj instanceof Clock;
               }
            });
   }

   /**
    * Leaving the buffer empty means surface color or texture changes never update device displays.
    */
   protected void getParents(Set<IDevice> parentsBuffer,
         Collection<? extends IDirectDependent> deps)
   {
      // Do nothing.
   }

   protected Collection<? extends IDevice> getAll(PyroMod med)
   {
      return med.getDevices().toCollection();
   }
   
   protected boolean isSelected(IDevice obj)
   {
      // Selection state comes from the mediator's shared selection model.
      return getMediator().getSelectionModel().isSelected(obj);
   }
   
}
