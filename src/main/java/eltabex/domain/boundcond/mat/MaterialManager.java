/*
 * Keeps the shared Measurements in step with the materials: adding a material registers its
 * measurements, and removing one unregisters them.
 */
package eltabex.domain.boundcond.mat;

import eltabex.domain.managers.ADepPyroUniqueMap;
import eltabex.domain.measure.Measurements;

public class MaterialManager extends ADepPyroUniqueMap<Material>
{
	static final long serialVersionUID = 1;

	public MaterialManager(Measurements $msrs) {
		super(false);
		d_measurements = $msrs;
	}

	@Override
	protected boolean add(Material m) {
		boolean added = super.add(m);
		// Registration happens only when the add is accepted, so a rejected material leaves no
		// measurements behind.
		if(added)
			d_measurements.taskAddAll(m.getMeasurements()).run();
		return added;
	}

	@Override
	protected boolean remove(Material m) {
		// Unregisters before the removal itself, whatever super.remove returns.
		d_measurements.taskRemoveAll(m.getMeasurements(), null).run();
		return super.remove(m);
	}

	// Data ///////////////////////////////////////////////////////////////////////
	private final Measurements d_measurements;
}
