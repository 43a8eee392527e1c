package eltabex.mv.displays;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import eltabex.PyroMod;
import eltabex.domain.Floor;
import eltabex.mv.ModelScene;

import melvotra.util.EventChannel;
import melvotra.util.Events;

/**
 * A display manager that can filter its objects.
 */
public abstract class AFilterableDisplayManager<T, D extends IObjectDisplay<T>> 
      extends ADisplayManager<T, D>
{
   /**
    * A null referent means floor filtering is off. Holding the floor weakly means a floor that has
    * been collected also reads as null, which turns filtering off.
    */
   private WeakReference<Floor> d_currentFloor;
   
   
   public AFilterableDisplayManager(PyroMod mediator, ModelScene scene, Class<T> type)
   {
      super(mediator, scene, type);
      d_currentFloor = new WeakReference<Floor>(null);
   }
   
   
   public void setCurrentFloor(Floor currFloor)
   {
      // This also returns when both floors are null.
      if (currFloor == d_currentFloor.get()) // nothing changes
         return;
      
      Floor lastFloor = getCurrentFloor();
      
      // This is a live view of the display map's keys, not a copy.
      Set<T> oldObjs = getDisplayMap().keySet();
      
      // Temporarily display all objects if we had a current floor
      if (lastFloor != null)
         unfilterObjects(oldObjs, lastFloor);
      
      // Update the cache
      d_currentFloor = new WeakReference<Floor>(currFloor);
      
      // Filter all objects based on the new floor
      filterObjects(oldObjs);
      
      updateVisibility();
   }
   
   public Floor getCurrentFloor()
   {
      return d_currentFloor.get();
   }
   
   public void processEvents(Events events, Collection<EventChannel> requiredChannels, 
         EventResult result)
   {
      // A filtered display's visibility is dependent only on its visibility without
      //    the filter (internal) and whether it is in the floor (external).
      Floor currFloor = d_currentFloor.get();
      
      // With no floor, events are not marked processed here.
      if (currFloor == null) // Not filtering on current floor
         return;
      
      // Must handle the case when the current floor has had its room items changed.
      for (EventChannel rChan : events.<Floor>getAffectedChannels(Floor.class))
      {
         // Every affected Floor channel is marked processed, even one that is not the current
         // floor.
         result.eventProcessed();
         
         if (rChan.isChanged(currFloor))
         {
            filterObjects(getDisplayMap().keySet());
            updateVisibility();
            break; // Filtering all objects accomplishes everything
         }
      }
   }
   
   /**
    * Updates the visibility of all managed displays. 
    */
   public void updateVisibility()
   {
      // Visibility is computed through the floor-aware overload whenever a current floor is set.
      updateVisibility(getDisplayMap().keySet());
   }
   
   protected void updateVisibility(Collection<? extends T> objs)
   {
      Floor floor = getCurrentFloor();
      Map<T, D> filtDispMap = getDisplayMap();
      
      if (floor == null) // Floor filtering is off
      {
         for (T obj : objs)
         {
            D disp = filtDispMap.get(obj);
            if (disp != null)
               setVisibility(obj, disp);
         }
      }
      else
      {
         for (T obj : objs)
         {
            D disp = filtDispMap.get(obj);
            
            if (disp != null)
               setVisibility(obj, disp, floor);
         }
      }
   }
   
   protected void updateVisibility(T obj)
   {
      Floor floor = getCurrentFloor();
      
      D disp = getDisplay(obj);
      if (disp == null)
         return;
      
      if (floor == null) // floor filtering is off
         setVisibility(obj, disp);
      else
         setVisibility(obj, disp, floor);
   }
   
   protected void filterObjects(Collection<? extends T> objs)
   {
      Floor floor = getCurrentFloor();
      
      if (floor != null)
         filterObjects(objs, floor);
   }
   
   protected abstract void unfilterObjects(Collection<? extends T> objs, Floor floor); 
      
   protected abstract void filterObjects(Collection<? extends T> objs, Floor floor); 
   
   /**
    * Set the visibility of the passed object/display pair without taking
    * into account any filters.
    */
   protected abstract void setVisibility(T obj, D disp);
   
   /**
    * Set the visibility of the passed object/display pair, taking into account
    * the filters.
    */
   protected abstract void setVisibility(T obj, D disp, Floor floor);
}
