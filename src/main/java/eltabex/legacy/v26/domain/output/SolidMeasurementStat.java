/*
 * Measurement stat that also tracks a set of surfaces, kept like the grids in a theHashSet with a
 * PtrHasher. Surfaces are added to the dependency snapshot after the base entries. Surface
 * replacements are handled here and all others go to the base. Merge takes the union of surfaces
 * as well as of stats.
 */
package eltabex.legacy.v26.domain.output;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.tasks.SetReplacementTask;

import melvotra.util.PtrHasher;
import melvotra.util.Task;
import melvotra.util.theHashSet;

public class SolidMeasurementStat extends AMeasurementStat {
   static final long serialVersionUID = 1L;
   private final Set<Surface> d_surfaces;

	public SolidMeasurementStat(Measurement msr) {
		this(msr, new ArrayList<Grid>(0), new ArrayList<Surface>(0),
		   new ArrayList<Integer>(0));
	}

	public SolidMeasurementStat(Measurement msr, Collection<Grid> grids,
	                            Collection<Surface> srfs,
	                            Collection<Integer> stats) {
		super(msr, grids, stats);
		d_surfaces = new theHashSet<Surface>(new PtrHasher(), srfs);
	}

	@Override
	public Set<Measurement> getValidMeasurements(Measurements measures) {
		return measures.getQuantities(1, 1);
	}

	public Set<Surface> getSurfaces() {
		return Collections.unmodifiableSet(d_surfaces);
	}

	public void setSurfaces(Collection<Surface> surfaces) {
		d_surfaces.clear();
		d_surfaces.addAll(surfaces);
		changedEvt();
	}

	@Override
	public void takeDepSnapshot(DepSnapshot snapshot) {
		super.takeDepSnapshot(snapshot);
		snapshot.add(this, d_surfaces);
	}

	@Override
	public Task taskReplaceDep(IPyroObject obj, IPyroObject replacement) {
		// Surfaces are matched first because the base method asserts that anything reaching it is
		// a Grid.
		if (obj instanceof Surface)
			return new SetReplacementTask<Surface>(this, d_surfaces, obj,
			   replacement);
		return super.taskReplaceDep(obj, replacement);
	}

	@Override
	public void merge(IMeasurementStat other) {
		// The base merge and the surface union both run between pauseUpdates and resumeUpdates.
		// changedEvt fires again after the union so the surface change is reported too. Surfaces
		// are only taken from another solid stat.
		pauseUpdates();
		super.merge(other);
		if (other instanceof SolidMeasurementStat)
			d_surfaces.addAll(((SolidMeasurementStat) other).getSurfaces());
		changedEvt();
		resumeUpdates();
	}
}
