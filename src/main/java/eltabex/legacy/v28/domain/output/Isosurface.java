/*
 * Isosurface output defined by a measurement and a list of contour values, and named after the
 * measurement's description. Equality compares the measurement and the contour list by value, and
 * each setter fires changedEvt.
 */
package eltabex.legacy.v28.domain.output;

import java.util.Arrays;
import java.util.List;

import eltabex.domain.APyroObject;
import eltabex.domain.INamed;
import eltabex.domain.measure.Measurement;

import melvotra.units.UnitDouble;
import melvotra.util.Task;

public class Isosurface extends APyroObject implements INamed
{
   private static final long serialVersionUID = 1L;

   private Measurement d_measurement;
   private List<UnitDouble> d_contours;

   public Isosurface(Measurement measurement, UnitDouble ... contours)
   {
      // Arrays.asList gives a fixed-size list backed by the argument array, so adding to the list
      // returned by getContours throws UnsupportedOperationException.
      this(measurement, Arrays.asList(contours));
   }

   public Isosurface(Measurement measurement, List<UnitDouble> contours)
   {
      d_measurement = measurement;
      // The list is stored as given, not copied; getContours returns this same list.
      d_contours = contours;
   }

   @Override
   public String getName()
   {
      return d_measurement.getDescription();
   }

   @Override
   public Task taskSetName(String name)
   {
      // Renaming is not supported because the name follows the measurement; null is returned in
      // place of a task.
      return null;
   }

   public void setMeasurement(Measurement measurement)
   {
      d_measurement = measurement;
      changedEvt();
   }

   public Measurement getMeasurement()
   {
      return d_measurement;
   }

   public void setContours(List<UnitDouble> contours)
   {
      d_contours = contours;
      changedEvt();
   }

   public List<UnitDouble> getContours()
   {
      return d_contours;
   }

   @Override
   public boolean equals(Object other)
   {
      if (other == this)
         return true;
      if (other instanceof Isosurface)
      {
         Isosurface otherIso = (Isosurface) other;
         return d_measurement.equals(otherIso.d_measurement)
                  && d_contours.equals(otherIso.d_contours);

      }
      return false;
   }
}
