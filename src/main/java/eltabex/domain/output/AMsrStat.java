/*
 * Base for a named statistic taken from one measurement, holding the set of integer statistic
 * codes to compute. Its only dependency is the source of that measure. When that producer is
 * replaced, every non-null replacement is refused and the statistic is removed from its domain's
 * manager instead. Subclasses decide which measures are valid through getValidMeasurements.
 */
package eltabex.domain.output;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;

import melvotra.util.EmptyTask;
import melvotra.util.Task;

public abstract class AMsrStat extends NamedPyroObject implements IMeasurementStat, IDirectDependent {

    static final long serialVersionUID = 1L;

    private final Measurement d_msr;
    private final Set<Integer> d_stats;

    public abstract Set<Measurement> getValidMeasurements(Measurements measurements);

    public AMsrStat(String name, Measurement msr, Collection<Integer> stats) {
        super(name);
        d_msr = msr;
        // The codes are copied into a new HashSet, so later changes to the caller's collection do
        // not reach this object and duplicate codes collapse.
        d_stats = new HashSet<Integer>(stats);
    }

    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof AMsrStat))
            return false;
        AMsrStat other = (AMsrStat)o;
        // The name is left out, so two statistics with different names but the same measure and
        // codes are equal.
        return d_msr.equals(other.d_msr) && d_stats.equals(other.d_stats);
    }

    public int hashCode() {
        return 31 * d_msr.hashCode() + d_stats.hashCode();
    }

    public Measurement getMeasurement() {
        return d_msr;
    }

    public void setStats(Collection<Integer> stats) {
        d_stats.clear();
        d_stats.addAll(stats);
        changedEvt();
    }

    public Set<Integer> getStats() {
        return Collections.unmodifiableSet(d_stats);
    }

    public void takeDepSnapshot(DepSnapshot snapshot) {
        snapshot.add(this,d_msr.getSource());
    }

    public <T extends IPyroObject> void removeInvalidReplacements(T item, Set<T> replacements) {
        // For a producer only removal is allowed: every non-null candidate is dropped, which
        // leaves null if it was offered.
        if (item instanceof IMsrProducer) {
            Iterator<T> iter = replacements.iterator();
            while (iter.hasNext()) {
                if (iter.next() != null)
                    iter.remove();
            }
        }
    }

    public Task taskReplaceDep(IPyroObject oldObj, IPyroObject newObj) {
        if (oldObj instanceof IMsrProducer) {
            // The assert relies on removeInvalidReplacements having left only null; with no domain
            // there is no manager, so the empty task is returned.
            assert newObj == null;
            if (getDomain() != null)
                return getDomain().getMsrStatMgr().taskRemove(this,null);
        }
        return EmptyTask.INSTANCE;
    }

    public boolean isMixFracOnly() {
        return d_msr.isMixFracOnly();
    }
}
