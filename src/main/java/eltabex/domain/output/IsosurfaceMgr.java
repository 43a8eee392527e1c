/*
 * Keeps the isosurfaces of a domain and keeps them consistent when a measure's producer is
 * replaced. The backing set is built with a PtrHasher, and lookups by value, getExisting and
 * getIso, scan every entry with equals. Replacing a producer either points an isosurface at the
 * new measure or removes it, when there is no new measure or the new measure already has an
 * isosurface. Mixture fraction need and dependency snapshots are gathered from each isosurface's
 * measure.
 */
package eltabex.domain.output;

import java.io.Serializable;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.managers.APyroSet;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.MeasurementReplacer;

import melvotra.util.AUndoableTask;
import melvotra.util.PtrHasher;
import melvotra.util.Task;
import melvotra.util.theLinkedHashSet;

public class IsosurfaceMgr extends APyroSet<Isosurface> implements Serializable, IDirectDependent {
    static final long serialVersionUID = 1L;

    protected Set<Isosurface> createSet() {
        return new theLinkedHashSet<Isosurface>(new PtrHasher());
    }
    public Isosurface getExisting(Isosurface isosurf) {
        // Returns the first stored instance equal to the given one, or null when none matches.
        for (Isosurface other : this)
            if (other.equals(isosurf))
                return other;
        return null;
    }

    public boolean canMakeUnique(Isosurface isosurf) {
        // Duplicates are never merged here, and taskMakeUnique returns null to match.
        return false;
    }

    public Task taskMakeUnique(Isosurface isosurf) {
        return null;
    }

    public boolean isMixFracOnly() {
        for (Isosurface isosurf : this) {
            if (isosurf.getMeasurement().isMixFracOnly())
                return true;
        }
        return false;
    }

    public void takeDepSnapshot(DepSnapshot snapshot) {
        for (Isosurface isosurf : this)
            snapshot.add(this,isosurf.getMeasurement().getSource());
    }

    public <T extends IPyroObject> void removeInvalidReplacements(T item, Set<T> replacements) {
        new MeasureReplacer().removeInvalidReplacements(item, replacements);
    }
    public Task taskReplaceDep(IPyroObject oldObj, IPyroObject newObj) {
        return new MeasureReplacer().taskReplaceDep(oldObj, newObj);
    }

    public Isosurface getIso(Measurement m) {
        // A null measure has no isosurface.
        if (m == null)
            return null;
        for (Isosurface isosurf : this)
            if (isosurf.getMeasurement().equals(m))
                return isosurf;
        return null;
    }

    @Override
    public String describeObject(Isosurface isosurf) {
        return isosurf.getMeasurement().getDescription();
    }

    private class MeasureReplacer extends MeasurementReplacer {
        public MeasureReplacer() {
            super(getDomain(), IsosurfaceMgr.this);
        }

        protected boolean monitorsMeasure(Measurement msr) {
            return getIso(msr) != null;
        }
        protected boolean canReplaceMeasure(Measurement oldMsr, Measurement newMsr) {
            // The new measure must keep the unit type so the existing contour values still mean
            // the same thing, and it must support isosurface output.
            return oldMsr.getUnitType() == newMsr.getUnitType() &&
            newMsr.canOutput(Measurement.ISOSURFACE);
        }
        protected Task taskReplaceMsr(final Measurement oldMsr, final Measurement newMsr) {
            final Isosurface oldIso = getIso(oldMsr);
            // This keeps each measure to at most one isosurface: if newMsr already has one, the
            // old isosurface is removed instead of being repointed.
            if (newMsr == null || getIso(newMsr) != null)
                return taskRemove(oldIso,null);
            else
                return new AUndoableTask() {
                    // Undo only restores the old measure; the contours are never touched by either
                    // step.
                    public void undo() {
                        oldIso.setMeasurement(oldMsr);
                    }
                    public void run() {
                        oldIso.setMeasurement(newMsr);
                    }
                };
        }
    }
}
