/*
 * Contract for a named statistic over one measurement, with the set of statistic codes that can be
 * read and replaced.
 */
package eltabex.domain.output;

import java.util.Collection;
import java.util.Set;

import eltabex.domain.INamed;
import eltabex.domain.measure.Measurement;

public interface IMeasurementStat extends INamed {

    public Measurement getMeasurement();

    public Set<Integer> getStats();
    public void setStats(Collection<Integer> stats);

}
