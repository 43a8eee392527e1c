/*
 * Base class for statistics outputs that pair one measurement with a set of grids and a set of
 * integer stats. Subclasses supply the valid measurements, while the setters and merge change the
 * sets in place and fire changedEvt. For dependencies, snapshots record the grids and the
 * measurement's source. Grids can be replaced through a SetReplacementTask, and a measurement
 * producer is left with no valid replacement.
 */
package eltabex.legacy.v26.domain.output;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import eltabex.domain.APyroObject;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.tasks.SetReplacementTask;
import eltabex.util.Util;

import melvotra.util.EmptyTask;
import melvotra.util.PtrHasher;
import melvotra.util.Task;
import melvotra.util.theHashSet;

public abstract class AMeasurementStat
   extends APyroObject
   implements IMeasurementStat, IDirectDependent {
   static final long serialVersionUID = 1L;
   private final Measurement d_msr;
   private final Set<Grid> d_grids;
   private final Set<Integer> d_stats;

   public AMeasurementStat(Measurement msr, Collection<Grid> grids,
                           Collection<Integer> stats) {
      d_msr = msr;
      // Both collection arguments are copied into new sets, so later changes to the caller's
      // collections do not reach this object; the grids go into a theHashSet built with a
      // PtrHasher.
      d_grids = new theHashSet<Grid>(new PtrHasher(), grids);
      d_stats = new HashSet<Integer>(stats);
   }

   @Override
   public String getName() {
      return d_msr.getDescription();
   }

   @Override
   public Task taskSetName(String name) {
      // The name is always the measurement description, so renaming yields a task that does
      // nothing.
      return new EmptyTask();
   }

   @Override
   public Measurement getMeasurement() {
      return d_msr;
   }

   public void setGrids(Collection<Grid> grids) {
      d_grids.clear();
      d_grids.addAll(grids);
      changedEvt();
   }

   public Set<Grid> getGrids() {
      // Returns a read-only view over the live set, so it reflects later setGrids calls.
      return Collections.unmodifiableSet(d_grids);
   }

   @Override
   public void setStats(Collection<Integer> stats) {
      d_stats.clear();
      d_stats.addAll(stats);
      changedEvt();
   }

   @Override
   public Set<Integer> getStats() {
      return Collections.unmodifiableSet(d_stats);
   }

   @Override
   public void takeDepSnapshot(DepSnapshot snapshot) {
      snapshot.add(this, d_grids);
      snapshot.add(this, d_msr.getSource());
   }

   @Override
   public <T extends IPyroObject> void removeInvalidReplacements(T obj,
                                                                 Set<T> result) {
      // A measurement producer may not be swapped or cleared: every candidate is dropped, null
      // included. Other dependencies keep only Grid candidates.
      if (obj instanceof IMsrProducer) {
         // Removing through the iterator avoids concurrent modification errors; the loop skips
         // null, which the next line drops.
         Iterator<T> iter = result.iterator();
         while (iter.hasNext())
            if (iter.next() != null)
               iter.remove();
         result.remove(null);
      } else {
         Util.removeAllNotOfType(result, Grid.class, false);
      }
   }

   @Override
   public Task taskReplaceDep(IPyroObject obj, IPyroObject replacement) {
      // Expects only grids, because producers are left with no replacement, not even null.
      assert obj instanceof Grid;
      return new SetReplacementTask<Grid>(this, d_grids, obj, replacement);
   }

   public void merge(IMeasurementStat other) {
      // Takes the union with the other stat's values; this object's grids and measurement stay
      // unchanged.
      d_stats.addAll(other.getStats());
      changedEvt();
   }

   @Override
   public boolean isMixFracOnly() {
      return d_msr.isMixFracOnly();
   }

   public abstract Set<Measurement> getValidMeasurements(
      Measurements measures);
}
