/*
 * Keeps one display object per domain object of type T in a map, and leaves creating, updating and
 * placing displays in a scene to subclasses. Adding creates displays via createDisplay, stores
 * them, then hands them to addToScene in one batch. Removing takes them out of the map, then out
 * of the scene, then disposes them. Objects with no stored display are skipped silently by the
 * lookup, update and remove paths.
 */
package eltabex.mv.displays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import eltabex.PyroMod;
import eltabex.mv.ModelScene;

import melvotra.util.PtrHasher;
import melvotra.util.theHashMap;

/**
 * Superclass that handles generic operations for all display managers.
 */
public abstract class ADisplayManager<T, D extends IObjectDisplay<T>> 
  implements IDisplayManager<T>
{
   private final Class<T> d_type;
   private final PyroMod d_mediator;
   private ModelScene d_scene;

   /**
    * Holds the object-to-display mapping that every other method reads or changes. Storing an
    * object again overwrites its entry.
    */
   private final Map<T,D> d_displayMap;
   
   
   public ADisplayManager(PyroMod mediator, ModelScene scene, Class<T> type)
   {
      d_mediator = mediator;
      d_type = type;
      d_scene = scene;
      d_displayMap = new theHashMap<T, D>(new PtrHasher());
   }
   
   
   public abstract D createDisplay(T obj);
   public abstract void addToScene(Collection<D> displays);
   public abstract void removeFromScene(Collection<D> displays);
   public abstract void updateDisplay(T obj, D disp);
   
   public D getDisplay(T obj)
   {
      return d_displayMap.get(obj);
   }         
   
   /**
    * Objects without a display are skipped, so the result can be shorter than the input.
    */
   public Collection<D> getDisplays(Collection<? extends T> objs)
   {
      Collection<D> disps = new ArrayList<D>(objs.size());
      for (T obj : objs)
      {
         IObjectDisplay<T> disp = d_displayMap.get(obj); 
         if (disp != null)
            disps.add((D)disp);
      }
      return disps;
   }
   
   public PyroMod getMediator() { return d_mediator; }

   public ModelScene getScene() { return d_scene; }
   
   public Class<T> getType() { return d_type; }
   
   protected Map<T, D> getDisplayMap() { return d_displayMap; }
   
   
   /**
    * Displays leave the old scene before the field changes, because subclass removeFromScene
    * implementations use getScene(). Swapping the order would remove from the new scene instead.
    * Passing the current scene does nothing.
    */
   public void setScene(ModelScene scene)
   {
      if (scene != d_scene)
      {
         removeFromScene(d_displayMap.values());
         d_scene = scene;
         addToScene(d_displayMap.values());
      }
   }
   
   /**
    * Order matters: the displays leave the scene first, then are disposed, and only then is the
    * map cleared, since both earlier steps iterate the map's values.
    */
   public void removeAll()
   {
      removeFromScene(d_displayMap.values());
      
      for (IObjectDisplay<T> disp : d_displayMap.values())
         disp.dispose();
      
      d_displayMap.clear();
   }
   
   /**
    * Registers a display with the manager and adds it to the scene.
    * 
    * <p><b>Warning:</b> It is the calling code's responsibility to ensure the provided
    * display is the correct representation for the provided object.
    */
   public void registerDisplay(T obj, D disp)
   {
      if (disp != null)
      {
         d_displayMap.put(obj, disp);
         // Unlike addDisplays, this adds one display to the scene immediately instead of batching.
         // A null display is ignored entirely.
         addToScene(Arrays.<D>asList(disp));
      }
   }
   
   public void addDisplays(T... objs)
   {
      addDisplays(Arrays.<T>asList(objs));
   }
   
   /**
    * An empty input returns before any scene call. Objects for which createDisplay returns null
    * get no map entry and are not added to the scene.
    */
   public void addDisplays(Collection<? extends T> objs)
   {
      if (objs.isEmpty())
         return;
      
      // Create new displays and make a list to add to the scene
      ArrayList<D> disps = new ArrayList<D>(objs.size());
      for (T obj : objs)
      {
         D disp = createDisplay(obj);
         if (disp != null)
         {
            d_displayMap.put(obj, disp);
            disps.add(disp);
         }
      }
      
      addToScene(disps); // add new displays to scene
   }
   
   public void updateDisplays(T... objs)
   {
      updateDisplays(Arrays.<T>asList(objs));
   }

   /**
    * Objects with no stored display are ignored by the per-object updateDisplay below.
    */
   public void updateDisplays(Collection<? extends T> objs)
   {
      for (T obj : objs)
         updateDisplay(obj);
   }
   
   public void updateDisplay(T obj)
   {
      IObjectDisplay<T> tmp = d_displayMap.get(obj);
      if (tmp != null)
      {
         @SuppressWarnings("unchecked")
         D disp = (D)tmp;
         updateDisplay(obj, disp);
      }
   }
   
   public void removeDisplays(T... objs)
   {
      removeDisplays(Arrays.<T>asList(objs));
   }
   
   /**
    * Each object's entry is removed from the map first. The collected displays then leave the
    * scene in one call and are disposed afterwards, so dispose never runs on a display still in
    * the scene.
    */
   public void removeDisplays(Collection<? extends T> objs)
   {
      if (objs.isEmpty())
         return;
      
      // Make a list of removed displays
      ArrayList<D> outlns = new ArrayList<D>(objs.size());
      for (T objn : objs)
      {
         IObjectDisplay<T> tmp = d_displayMap.remove(objn);
         if (tmp != null)
         {
            @SuppressWarnings("unchecked")
            D disp = (D)tmp;
            outlns.add(disp);
         }
      }
      
      removeFromScene(outlns); // remove displays from the scene
      
      // Delete all removed displays.
      for (D outln : outlns)
         outln.dispose();
   }
}
