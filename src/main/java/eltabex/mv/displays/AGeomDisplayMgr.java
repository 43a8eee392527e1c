/*
 * Display manager for geometric domain objects, with a display's visibility combining the object's
 * own visible flag, its enabled flag and membership in the current floor's room items. Displays
 * are created and refreshed from those flags plus the selection state. processEvents applies add,
 * remove, general-change, selection and visibility events for type T to the displays. It also
 * refreshes the parents of surfaces whose color or texture changed. Every collection from events
 * or from getAll passes through the subclass's filterObjs before use.
 */
package eltabex.mv.displays;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.domain.IGeom;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.mv.ModelScene;

import melvotra.util.EventChannel;
import melvotra.util.Events;
import melvotra.util.PtrHasher;
import melvotra.util.theHashSet;

/**
 * Superclass for geometry display managers.
 */
public abstract class AGeomDisplayMgr<T extends IGeom> 
      extends AFilterableDisplayManager<T, GeomDisplay<T>>
{
   /**
    * Surface display manager handed to every GeomDisplay this manager creates.
    */
   private final SurfaceDisplayManager d_materialDispMan;
   
   
   public AGeomDisplayMgr(PyroMod med, ModelScene scene,
         SurfaceDisplayManager materialDispMan, Class<T> type)
   {
      super(med, scene, type);
      d_materialDispMan = materialDispMan;
   }
   
   
   protected abstract boolean isSelected(T obj);

   /**
    * Gets all the objects of <T> from the passed mediator.
    */
   protected abstract Collection<? extends T> getAll(PyroMod med);
   
   /**
    * Subclasses use this to narrow which objects of type T get displays. Every add, remove and
    * update path in processEvents and addAll goes through it.
    */
   protected abstract Collection<? extends T> filterObjs(Collection<? extends T> colln);
   
   /**
    * Adds all the parent objects of <T> of the passed dependencies into the parents buffer.
    */
   protected abstract void getParents(Set<T> parentsBuffer, Collection<? extends IDirectDependent> deps);
   
   public SurfaceDisplayManager getMaterialDispMan() { return d_materialDispMan; }
   
   public void addToScene(GeomDisplay<T> ... disps)
   {
      addToScene(Arrays.<GeomDisplay<T>> asList(disps));
   }
   
   public void addToScene(Collection<GeomDisplay<T>> disps)
   {
      getScene().addSceneObjects(disps);
   }
   
   public void removeFromScene(GeomDisplay<T> ... disps)
   {
      removeFromScene(Arrays.<GeomDisplay<T>> asList(disps));
   }
   
   public void removeFromScene(Collection<GeomDisplay<T>> disps)
   {
      getScene().removeSceneObjects(disps);
   }
   
   public GeomDisplay<T> createDisplay(T geom)
   {
      // A new display starts with the visibility it would have under the current floor filter, or
      // with no floor filter when none is set.
      return createDisplay(geom, d_materialDispMan, getCurrentFloor());
   }
   
   protected GeomDisplay<T> createDisplay(T geom, SurfaceDisplayManager mgr, Floor filterFloor)
   {
      boolean selected = isSelected(geom);
      
      boolean visible = isObjectVisible(geom, filterFloor);
      
      return new GeomDisplay<T>(geom, mgr, visible, selected);
   }
   
   public void updateDisplay(T geom, GeomDisplay<T> disp)
   {
      // Selection and visibility are set before update(), so the refresh sees the current flags.
      disp.updateSelection(isSelected(geom));
      disp.updateVisibility(isObjectVisible(geom, getCurrentFloor()));
      disp.update();
   }
   
   public void addAll()
   {
      // Displays are built for every filtered object the mediator holds.
      addDisplays(filterObjs(getAll(getMediator())));
   }
   
   public void processEvents(Events events, EventResult result)
   {
      // Handle general events

      for (EventChannel chan : events.getAffectedChannels(getType()))
      {
         result.eventProcessed();

         if (!chan.getAddedObjs().isEmpty())
         {
            Collection<? extends T> addedFiltered = filterObjs(chan.<T>getAddedObjs());
            // New objects are registered with the current floor's filter before their displays are
            // built, matching the floor state that createDisplay reads.
            filterObjects(addedFiltered);
            addDisplays(addedFiltered);
         }

         // Removed objects go through the same filterObjs as added ones, so only objects that
         // could have a display are looked up.
         if (!chan.getRemovedObjs().isEmpty())
            removeDisplays(filterObjs(chan.<T>getRemovedObjs()));

         Set<T> changed = chan.getChangedObjs(EventChannel.EVT_GENERAL);

         if (!changed.isEmpty())
         {
            Collection<? extends T> changedFiltered = filterObjs(changed);
            // Changed objects are refiltered against the floor before their displays are
            // refreshed.
            filterObjects(changedFiltered); // filter down objects
            updateDisplays(changedFiltered);
         }

         // Selection
         updateSelection(filterObjs(chan.<T>getChangedObjs(PyroMod.EVT_SEL)));

         // Visibility
         updateVisibility(filterObjs(chan.<T>getChangedObjs(
               PyroMod.EVT_VISIBILITY_CHANGED, PyroMod.EVT_ENABLED_CHANGED)));
      }

      // Process material updates
      DepSnapshot snapshot = null;
      // Only color and texture changes on surfaces matter here. A channel with neither is skipped
      // without being counted as processed.
      for (EventChannel chan : events.getAffectedChannels(Surface.class))
      {
         Set<Surface> matEvts = chan.getChangedObjs(Surface.EVT_COLOR, Surface.EVT_TEXTURE);

         if (matEvts.isEmpty())
            continue;
         
         // The dependency snapshot is taken lazily, at most once per call, and shared by all
         // surface channels.
         if (snapshot == null) 
            snapshot = getMediator().takeDepSnapshot(DepSnapshot.COLLECT_REVERSE);
         
         result.eventProcessed();
         
         // A set is used so that a parent depending on several changed surfaces is updated once.
         theHashSet<T> parents = new theHashSet<T>(new PtrHasher()); // parents get updated once

         for (Surface surf : matEvts)
            getParents(parents, snapshot.getDependents(surf));

         updateDisplays(parents);
      }
   }

   /**
    * Update the selection model.
    */
   private void updateSelection(Collection<? extends T> objs)
   {
      for (T obj : objs)
      {
         GeomDisplay<T> disp = getDisplayMap().get(obj);
         
         if (disp != null)
         {
            // Only the selection flag changes here. Visibility and geometry are left alone.
            disp.setSelected(isSelected(obj));
         }
      }
   }
   
   private final boolean isObjectVisible(T obj, Floor floor)
   {
      // Example: a visible, enabled object missing from the floor's room items gives false, and
      // the same object with a null floor gives true. Objects that are not IPyroObject count as
      // enabled.
      boolean floorVis = true;
      
      if (floor != null)
         floorVis = floor.getRoomItems().contains(obj);
      
      boolean enabled = true;
      if (obj instanceof IPyroObject)
         enabled = obj.isEnabled();
      
      return obj.isVisible() && floorVis && enabled;
   }
   
   @Override
   protected void unfilterObjects(Collection<? extends T> objs, Floor floor)
   {
      floor.removeFilteredObjects(objs);
   }

   @Override
   protected void filterObjects(Collection<? extends T> objs, Floor floor)
   {
      floor.filterObjects(objs);
   }

   @Override
   protected void setVisibility(T obj, GeomDisplay<T> disp)
   {
      // A null floor makes isObjectVisible skip the room-item test, which is how the unfiltered
      // case is expressed.
      setVisibility(obj, disp, null);
   }

   @Override
   protected void setVisibility(T obj, GeomDisplay<T> disp, Floor floor)
   {
      disp.setVisible(isObjectVisible(obj, floor));
   }
   
}
