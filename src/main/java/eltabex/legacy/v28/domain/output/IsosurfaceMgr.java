/*
 * Holds isosurfaces in a unique map and keeps them consistent when the objects they measure are
 * replaced. Snapshots record each isosurface's measurement source. Replacement checks and tasks go
 * to a fresh MeasureReplacer, which finds isosurfaces by measurement equality.
 */
package eltabex.legacy.v28.domain.output;

import java.io.Serializable;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.managers.APyroUniqueMap;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.MeasurementReplacer;

import melvotra.util.AUndoableTask;
import melvotra.util.Task;

public class IsosurfaceMgr
   extends APyroUniqueMap<Isosurface>
   implements Serializable, IDirectDependent {
   static final long serialVersionUID = 1L;

   @Override
	public boolean canMakeUnique(Isosurface obj) {
		return false;
	}

	@Override
	public Task taskMakeUnique(Isosurface obj) {
		return null;
	}

   public IsosurfaceMgr() {
      super(false);
   }

   @Override
   public boolean isMixFracOnly() {
      // Returns true as soon as any isosurface's measurement is mixture-fraction only; an empty
      // manager gives false.
      for (Isosurface iso : this) {
         if (iso.getMeasurement().isMixFracOnly())
            return true;
      }
      return false;
   }

	@Override
	public void takeDepSnapshot(DepSnapshot snapshot) {
		for (Isosurface iso : this)
			snapshot.add(this, iso.getMeasurement().getSource());
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T obj,
	                                                              Set<T> result) {
		new MeasureReplacer().removeInvalidReplacements(obj, result);
	}

	@Override
	public Task taskReplaceDep(IPyroObject obj, IPyroObject replacement) {
		return new MeasureReplacer().taskReplaceDep(obj, replacement);
	}

	private class MeasureReplacer extends MeasurementReplacer {
		public MeasureReplacer() {
			super(getDomain(), IsosurfaceMgr.this);
		}

      @Override
		protected boolean monitorsMeasure(Measurement msr) {
			return getIso(msr) != null;
		}

      @Override
		protected boolean canReplaceMeasure(Measurement oldMsr,
		                                    Measurement newMsr) {
			// A new measurement qualifies only if it has the same unit type and includes
			// ISOSURFACE in its output flags.
			return oldMsr.getUnitType() == newMsr.getUnitType()
			       && newMsr.canOutput(Measurement.ISOSURFACE);
		}

      @Override
		protected Task taskReplaceMsr(final Measurement oldMsr,
		                              final Measurement newMsr) {
			final Isosurface oldIso = getIso(oldMsr);
			// With no new measurement, or when the new one already has an isosurface, the old
			// isosurface is removed rather than left without a measurement or duplicating another.
			if (newMsr == null || getIso(newMsr) != null)
				return taskRemove(oldIso, null);
			// Otherwise the existing isosurface is kept and only its measurement is swapped, with
			// undo restoring the old one.
			return new AUndoableTask() {
				@Override
				public void undo() {
					oldIso.setMeasurement(oldMsr);
				}

				@Override
				public void run() {
					oldIso.setMeasurement(newMsr);
				}
			};
		}

      /**
       * Linear search that returns the first isosurface whose measurement equals msr, or null for
       * a null or unmonitored measurement.
       */
      private Isosurface getIso(Measurement msr) {
         if (msr == null)
            return null;
         for (Isosurface iso : IsosurfaceMgr.this) {
            if (iso.getMeasurement().equals(msr))
               return iso;
         }
         return null;
      }
   }
}
