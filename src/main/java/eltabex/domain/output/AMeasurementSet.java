/*
 * Holds an ordered set of measurements that a subclass outputs under one output type, and keeps
 * that set in step when an object producing those measures is replaced or removed. Setting the
 * measures replaces the whole set and fires a change event. Dependency snapshots record the source
 * of each measure. Replacement goes through an inner replacer that accepts only new measures able
 * to output getOutputType(). Equality and hashing use both the concrete class and the measure set,
 * so two subclasses holding the same measures are not equal.
 */
package eltabex.domain.output;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import eltabex.domain.APyroObject;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.MeasurementReplacer;

import melvotra.util.AUndoableTask;
import melvotra.util.Task;

public abstract class AMeasurementSet extends APyroObject implements IDirectDependent {

    static final long serialVersionUID = 1L;

    /**
     * A LinkedHashSet keeps insertion order and drops duplicates, so a measure passed twice is
     * stored once.
     */
    private final Set<Measurement> d_measurements = new LinkedHashSet<Measurement>();

    public AMeasurementSet(Measurement...msrs) {
        setMeasurements(msrs);
    }

    public abstract int getOutputType();

    public boolean equals(Object o) {
        // Comparing getClass() rather than using instanceof keeps equals symmetric across
        // subclasses and in line with hashCode, which mixes in the class hash.
        if (o == null || o.getClass() != getClass())
            return false;
        else
            return ((AMeasurementSet)o).d_measurements.equals(d_measurements);
    }

    public int hashCode() {
        return 31 * getClass().hashCode() + d_measurements.hashCode();
    }

    public void setMeasurements(Measurement... msrs) {
        setMeasurements(Arrays.asList(msrs));
    }

    public void setMeasurements(Collection<Measurement> measurements) {
        // Clearing first makes this a full replacement, not a merge; the event fires even when the
        // new contents match the old.
        d_measurements.clear();
        d_measurements.addAll(measurements);
        changedEvt();
    }

    public Set<Measurement> getMeasurements() {
        return Collections.unmodifiableSet(d_measurements);
    }

    public boolean isEnabled() {
        // An empty set turns this output off.
        return !d_measurements.isEmpty();
    }

    public void takeDepSnapshot(DepSnapshot snapshot) {
        // Each measure adds a pair of this set and its source, so two measures with one source add
        // that pair twice.
        for (Measurement msr : d_measurements)
            snapshot.add(this, msr.getSource());
    }

    public <T extends IPyroObject> void removeInvalidReplacements(T item, Set<T> replacements) {
        new MeasureReplacer().removeInvalidReplacements(item, replacements);
    }

    public Task taskReplaceDep(IPyroObject oldObj, IPyroObject newObj) {
        return new MeasureReplacer().taskReplaceDep(oldObj, newObj);
    }

    public boolean isMixFracOnly() {
        // One measure that needs the mixture fraction model is enough to make the whole set need
        // it.
        for (Measurement msr : d_measurements) {
            if (msr.isMixFracOnly())
                return true;
        }
        return false;
    }

    /**
     * A new replacer is built on each call with the current domain; its hooks tell the base class
     * which measures this set holds, which replacements fit its output type and how to swap one.
     */
    private class MeasureReplacer extends MeasurementReplacer {
        public MeasureReplacer() {
            super(getDomain(),AMeasurementSet.this);
        }

        protected boolean monitorsMeasure(Measurement msr) {
            return d_measurements.contains(msr);
        }
        protected boolean canReplaceMeasure(Measurement oldMsr, Measurement newMsr) {
            return newMsr.canOutput(getOutputType());
        }
        protected Task taskReplaceMsr(final Measurement oldMsr, final Measurement newMsr) {
            return new AUndoableTask() {
                // Records whether run really inserted newMsr, so undo does not remove a measure
                // that was already in the set before the swap.
                boolean d_added;
                public void undo() {
                    if (d_added)
                        d_measurements.remove(newMsr);
                    // Re-adding to a LinkedHashSet appends, so after undo oldMsr sits at the end
                    // of the iteration order rather than in its first place.
                    d_measurements.add(oldMsr);
                    changedEvt();
                }
                public void run() {
                    d_measurements.remove(oldMsr);
                    // A null newMsr means the old measure is removed and nothing takes its place.
                    if (newMsr != null)
                        d_added = d_measurements.add(newMsr);
                    changedEvt();
                }
            };
        }
    }

}
