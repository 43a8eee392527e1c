/*
 * Manager of SprayModels built on ADepPyroUniqueMap. addDefaults makes sure the particle list has
 * its defaults, then picks a water particle and a fuel particle. It then adds a fuel spray model
 * and a water spray model that use them.
 */
package eltabex.domain.devices.sprayers;

import eltabex.Intl;
import eltabex.domain.managers.ADepPyroUniqueMap;
import eltabex.domain.particle.Particle;
import eltabex.domain.particle.ParticleList;

import melvotra.units.UnitDouble;

public class SprayModelMgr extends ADepPyroUniqueMap<SprayModel> {

	private UnitDouble d_delay;

	public SprayModelMgr() {
		super(false);
	}

	public void addDefaults(ParticleList pl_) {
		pl_.addDefaults();
		Particle water = null, fuel = null;
		for (Particle p : pl_) {
			if (p.isWater())
				water = p;
			else if (p.isFuel())
				fuel = p;
			// The loop stops once both kinds are found. If a kind is absent, its variable stays
			// null and that model gets a null particle.
			if (water != null && fuel != null)
				break;
		}
		// Each add task is run immediately rather than returned to the caller.
		taskAdd(new SprayModel(Intl.__("Fuel Spray"), fuel)).run();
		taskAdd(new SprayModel(Intl.__("Water Spray"), water)).run();
	}

	static final long serialVersionUID = 1L;
}
