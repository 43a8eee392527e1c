/*
 * A statistic over measurements taken from a set of solid surfaces on a grid, built on AMsrStat
 * with a surface set and a grid reference added. Both the surfaces and the grid are registered as
 * dependencies. Replacing a surface swaps it inside the set, and replacing the grid points the
 * statistic at the new one. Deleting the grid removes the whole statistic through the domain's
 * statistic manager when a domain is attached. Any other dependency goes to AMsrStat.
 */
package eltabex.domain.output;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.Measurements;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.domain.tasks.SetReplacementTask;

import melvotra.util.PtrHasher;
import melvotra.util.Task;
import melvotra.util.theHashSet;

/**
 * A statistical comparison based on measurements from a collection of
 * solid surfaces.
 */
public class SolidMsrStat extends AMsrStat
{
//////////////////////////////////////////////////////////////////////////////
	static final long serialVersionUID = 1;
//////////////////////////////////////////////////////////////////////////////
	private final Set<Surface> d_surfaces;
	private Grid d_grid;
//////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor for creating a statistic for a measurement
	 * @param p_name Statistic name
	 * @param p_msr Measurement
	 */
	public SolidMsrStat(String p_name, Measurement p_msr, Grid p_grid)
	{
		// Starts with no surfaces and no excluded faces.
		this(p_name, p_msr, p_grid, Collections.<Surface>emptyList(),
			Collections.<Integer>emptyList());
	}
//////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor for creating a statistic for a measurement
	 * @param p_name Statistic name
	 * @param p_msr Measurement
	 */
	public SolidMsrStat(String p_name, Measurement p_msr, Grid p_grid,
		Collection<Surface> p_surfaces,Collection<Integer> p_excludedFaces)
	{
		super(p_name, p_msr, p_excludedFaces);
		// The given surfaces are copied, so later changes to the caller's collection do not reach
		// this statistic.
		d_surfaces = new theHashSet<Surface>(new PtrHasher(), p_surfaces);
		d_grid = p_grid;
	}
//////////////////////////////////////////////////////////////////////////////
	public boolean equals(Object p_obj)
	{
		// Equal only when the AMsrStat part, the grid and the surface set all match; d_grid must
		// be non-null.
		return p_obj == this ||
			(p_obj instanceof SolidMsrStat && super.equals(p_obj) &&
			((SolidMsrStat)p_obj).d_grid.equals(d_grid) &&
			((SolidMsrStat)p_obj).d_surfaces.equals(d_surfaces));
	}
//////////////////////////////////////////////////////////////////////////////
	public void setGrid(Grid p_grid)
	{
		d_grid = p_grid;
		changedEvt();
	}
//////////////////////////////////////////////////////////////////////////////
	public Grid getGrid() {return d_grid;}
//////////////////////////////////////////////////////////////////////////////
	public Set<Measurement> getValidMeasurements(Measurements p_msrs)
	{
		// Offers only the quantities that Measurements returns for the DEVICE_1D and SOLID
		// constants.
		return p_msrs.getQuantities(Measurement.DEVICE_1D, Measurement.SOLID);
	}
//////////////////////////////////////////////////////////////////////////////
	public Set<Surface> getSurfaces()
	{
		// Read-only view, so changes must go through setSurfaces, which fires changedEvt.
		return Collections.unmodifiableSet(d_surfaces);
	}
//////////////////////////////////////////////////////////////////////////////
	public void setSurfaces(Collection<Surface> p_surfaces)
	{
		// The set is cleared before adding, so passing the view from getSurfaces would empty it
		// first and leave no surfaces.
		d_surfaces.clear();
		d_surfaces.addAll(p_surfaces);
		changedEvt();
	}
//////////////////////////////////////////////////////////////////////////////
	public void takeDepSnapshot(DepSnapshot p_snapshot)
	{
		// Measurement dependencies come from the superclass, then the surface collection and the
		// grid are added.
		super.takeDepSnapshot(p_snapshot);
		p_snapshot.add(this, d_surfaces);
		p_snapshot.add(this, d_grid);
	}
//////////////////////////////////////////////////////////////////////////////
	public <T extends IPyroObject>
		void removeInvalidReplacements(T p_depObj, Set<T> p_replacements)
	{
		super.removeInvalidReplacements(p_depObj, p_replacements);
	}
//////////////////////////////////////////////////////////////////////////////
	public Task taskReplaceDep(IPyroObject p_source, IPyroObject p_replacement)
	{
		// Dispatches on the type of the object being replaced.
		if (p_source instanceof Surface)
		{
			// The task swaps the surface inside d_surfaces itself.
			return new SetReplacementTask<>(this, d_surfaces,
				p_source, p_replacement);
		}
		else if (p_source instanceof Grid)
		{
			// A deleted grid removes the whole statistic when it belongs to a domain; without a
			// domain, control falls through to a task that sets the grid to null.
			if (p_replacement == null && getDomain() != null)
				return getDomain().getMsrStatMgr().taskRemove(this, null);
			return new AReplaceRefTask<Grid>(p_source, p_replacement)
			{
				// Goes through setGrid so changedEvt fires.
				protected void set(Grid p_grid) {setGrid(p_grid);}
			};
		}
		else
			return super.taskReplaceDep(p_source, p_replacement);
	}
//////////////////////////////////////////////////////////////////////////////
}
