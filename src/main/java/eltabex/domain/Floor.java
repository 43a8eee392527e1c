/*
 * Describes a floor as a vertical band from a bottom to a top elevation, with an optional
 * background image placed at the bottom height. filterObjects classifies geometry against the band
 * with whereIs and sorts it into two caches, room items and floor obstructions, which callers fill
 * and then read back. The caches are transient: readObject recreates them empty, and clone gives
 * the copy its own sets. set applies name, bounds and image changes between pauseUpdates and
 * resumeUpdates.
 */
package eltabex.domain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Set;

import org.jscience.physics.units.BaseUnit;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.domain.texture.ModelImage;

import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.util.WeakHashSet;

/**
 * Represents a conceptual floor. It extends from bottom to top.
 */
public class Floor extends NamedPyroObject {
   static final long serialVersionUID = 1L;

   private UnitDouble d_bottom;
   private UnitDouble d_top;
   private ModelImage d_bgImage;

   /**
    * Transient, so the constructor, clone and readObject each create these sets themselves.
    */
   private transient Set<IGeom> d_roomObjs;
   private transient Set<IGeom> d_floorObjs;

   public Floor(String name, double bottom, double top, Unit unit,
                ModelImage bgImage) {
      this(name, new UnitDouble(bottom, unit), new UnitDouble(top, unit),
           bgImage);
   }

   public Floor(String name, UnitDouble bottom, UnitDouble top,
                ModelImage bgImage) {
      d_roomObjs = new WeakHashSet<IGeom>();
      d_floorObjs = new WeakHashSet<IGeom>();

      set(name, bottom, top, bgImage);
   }

   public Object clone() {
      // super.clone is shallow, so bounds and image are cloned, and the caches get new sets with
      // the same members; filtering the copy then leaves the original's sets unchanged.
      Floor obj = (Floor)super.clone();
      // [bottom]
      obj.d_bottom = (UnitDouble)d_bottom.clone();
      // [top]
      obj.d_top = (UnitDouble)d_top.clone();
      // [bgImage]
      obj.d_bgImage = d_bgImage == null ? null : (ModelImage)d_bgImage.clone();
      // [caches]
      obj.d_roomObjs = new WeakHashSet<IGeom>();
      obj.d_roomObjs.addAll(d_roomObjs);
      obj.d_floorObjs = new WeakHashSet<IGeom>();
      obj.d_floorObjs.addAll(d_floorObjs);
      return obj;
   }

   private void readObject(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
      s.defaultReadObject();

      d_roomObjs = new WeakHashSet<IGeom>();
      d_floorObjs = new WeakHashSet<IGeom>();
   }

   public UnitDouble getBottom() {
      return d_bottom;
   }

   public UnitDouble getTop() {
      return d_top;
   }

   public ModelImage getBgImage() {
      return d_bgImage;
   }

   public void set(String name, UnitDouble bottom, UnitDouble top,
                   ModelImage bgImage) {
      pauseUpdates();

      boolean bottomChanged = false;
      boolean topChanged = false;

      taskSetName(name).run();
      // Assumes bottom and top are non-null; on the first call from the constructor d_bottom and
      // d_top are still null.
      if (!bottom.equals(d_bottom)) {
         bottomChanged = true;
         d_bottom = bottom;
      }

      if (!top.equals(d_top)) {
         topChanged = true;
         d_top = top;
      }

      // Runs after d_bottom is assigned, so setBgImage places the image at the new bottom height.
      setBgImage(bgImage);

      // Reported even when nothing changed.
      changedEvt();
      resumeUpdates();
   }

   public void setBgImage(ModelImage bgImage) {
      d_bgImage = bgImage;
      if (d_bgImage != null) d_bgImage.setZLocationModel(getBottom());
      changedEvt();
   }

   public void clearCachedFDSObjects() {
      d_roomObjs.clear();
      d_floorObjs.clear();
   }

   public void clearAllCachedObjects() {
      clearCachedFDSObjects();
   }

   /**
    * Sorts the given objects into this floor's room item and floor
    * obstruction caches.
    */
   public void filterObjects(Collection<? extends IGeom> objs) {
      for (IGeom geom: objs) {
         int l = whereIs(geom);
         // INSIDE and PART_INSIDE both count as room items. Each branch removes the geometry from
         // the other cache, so a geometry sits in at most one cache, and OUTSIDE drops it from
         // both.
         if (l == Floor.INSIDE || l == Floor.PART_INSIDE) {
            d_floorObjs.remove(geom);
            d_roomObjs.add(geom);
         }
         else if (l == Floor.FLOOR) {
            d_roomObjs.remove(geom);
            d_floorObjs.add(geom);
         }
         else if (l == Floor.OUTSIDE) {
            d_floorObjs.remove(geom);
            d_roomObjs.remove(geom);
         }
      }
   }

   public void removeFilteredObjects(Collection<? extends IGeom> objs) {
      for (IGeom geom : objs) {
         d_floorObjs.remove(geom);
         d_roomObjs.remove(geom);
      }
   }

   public static final int OUTSIDE = 0;
   public static final int INSIDE = 1;
   public static final int PART_INSIDE = 2;
   public static final int FLOOR = 3;
   /**
    * Traced for a floor from 0 to 3 m: z 3 to 5 gives OUTSIDE (bottom at or above the top); z -2
    * to -1 gives OUTSIDE; z -1 to 0 gives FLOOR (top equals the bottom); z 1 to 4 and z -1 to 2
    * give PART_INSIDE; z 0 to 2 gives INSIDE.
    */
   public int whereIs(IGeom geom) {
      UnitAABox bounds = geom.getBounds();
      UnitDouble bottom = bounds.getMin().zu();
      UnitDouble top = bounds.getMax().zu();

      if (bottom.compareTo(d_top) >= 0) return Floor.OUTSIDE;
      int c = top.compareTo(d_bottom);
      if (c < 0) return Floor.OUTSIDE;
      else if (c == 0) return Floor.FLOOR;
      else if (top.compareTo(d_top) > 0 || bottom.compareTo(d_bottom) < 0)
         return Floor.PART_INSIDE;
      return Floor.INSIDE;
   }

   public Set<IGeom> getFloorObstructions() {
      // Returns the live cache, so changes made by callers change this floor's state.
      return d_floorObjs;
   }

   public Set<IGeom> getRoomItems() {
      return d_roomObjs;
   }

   public boolean equals(Object obj) {
      if (!(obj instanceof Floor)) return false;
      Floor o = (Floor)obj;
      // Compares image, bounds and name; the caches are not part of equality.
      return
         (o.d_bgImage == null ? d_bgImage == null : o.d_bgImage.equals(d_bgImage))
         && (o.d_bottom.equals(d_bottom)
             && o.d_top.equals(d_top)
             && o.getName().equals(this.getName()));
   }

   // comparators & sorters

   public static void sortByName(Floor[] floors) {
      Arrays.sort(floors, new CompareName());
   }

   public static void sortByLevel(Floor[] floors) {
      Arrays.sort(floors, new CompareLevel());
   }

   static class CompareLevel implements Comparator<Floor> {
      public int compare(Floor lhs, Floor rhs) {
         // Orders floors by bottom elevation in metres, lowest first; the top is ignored.
         BaseUnit metre = SI.METER;
         return Double.compare(lhs.d_bottom.getValue(metre),
                               rhs.d_bottom.getValue(metre));
      }
   }

   static class CompareName implements Comparator<Floor> {
      public int compare(Floor lhs, Floor rhs) {
         // Case-insensitive, so "basement" and "Basement" compare as equal.
         return lhs.getName().compareToIgnoreCase(rhs.getName());
      }
   }
}
