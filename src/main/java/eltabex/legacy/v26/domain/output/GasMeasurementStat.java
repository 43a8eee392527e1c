/*
 * Gas-phase measurement stat with no state beyond its base; it only chooses which measurements are
 * valid.
 */
package eltabex.legacy.v26.domain.output;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import eltabex.domain.Grid;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;

public class GasMeasurementStat extends AMeasurementStat {
   static final long serialVersionUID = 1L;

	public GasMeasurementStat(Measurement msr) {
		this(msr, new ArrayList<Grid>(0), new ArrayList<Integer>(0));
	}

	public GasMeasurementStat(Measurement msr, Collection<Grid> grids,
	                          Collection<Integer> stats) {
		super(msr, grids, stats);
	}

	@Override
	public Set<Measurement> getValidMeasurements(Measurements measures) {
		// Passes the fixed arguments 1 and 0; the solid variant differs only in passing 1 as the
		// second.
		return measures.getQuantities(1, 0);
	}
}
