/*
 * Named spray model shared by sprayers, holding a spray offset, a particle reference, a flow rate,
 * a list of jets and optional notes; each setter fires changedEvt. The particle is its only
 * tracked dependency. The snapshot records it when present, replacement candidates are limited to
 * Particles with mass, and taskReplaceDep either swaps the particle undoably or, when it is
 * replaced by nothing, removes the model from the domain's spray models. Nested value types with
 * final fields describe flow rates and jets.
 */
package eltabex.domain.devices.sprayers;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.IDeviceModel;
import eltabex.domain.particle.Particle;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.util.AUndoableTask;
import melvotra.util.EmptyTask;
import melvotra.util.IObjectFilter;
import melvotra.util.Task;
import melvotra.util.theUtil;

/**
 * Long description of a spray model.
 * 
 */
public class SprayModel extends NamedPyroObject implements IDirectDependent,
		IDeviceModel {

	private String d_fyi;
	private UnitDouble d_sprayOffset;
	private Particle d_particle;
	private FlowRate d_flowRate;
	private List<Jet> d_jets;

	public SprayModel(String name_, Particle fuel_) {
		// Defaults are a 0.05 m offset, a default ExplicitFlowRate and one default Jet.
		this(name_, fuel_, new UnitDouble(0.05, SI.METER), new ExplicitFlowRate(), new Jet());
	}
	
	public SprayModel(String name_, Particle p_, UnitDouble dist_,
			FlowRate rate_, Jet... jets) {
		// Arrays.asList wraps the varargs array, so the stored list is fixed-size and backed by
		// that array.
		this(name_, p_, dist_, rate_, Arrays.asList(jets));
	}

	/**
	 * Constructor
	 * 
	 * @param name_
	 *            name of spray model object
	 * @param p_
	 *            (required) particle reference
	 * @param dist_
	 *            distance from nozzle to spray particles
	 * @param flow_
	 *            flow rate to use
	 * @param jets_
	 *            list of jets to model 
	 */
	public SprayModel(String name_, Particle p_, UnitDouble dist_,
			FlowRate flow_, List<Jet> jets_) {
		super(name_);
		d_sprayOffset = dist_;
		d_particle = p_;
		d_flowRate = flow_;
		// The non-empty check runs only with assertions enabled; the list is kept by reference.
		assert !jets_.isEmpty();
		d_jets = jets_;
	}

	/**
	 * Extra practical information about this spray model
	 * 
	 * @return extra information
	 */
	public String getFYI() {
		// Unset notes read as an empty string, so this never returns null.
		return d_fyi == null ? "" : d_fyi;
	}

	/**
	 * Extra practical information
	 * 
	 * @param fyi_
	 *            extra info
	 */
	public void setFYI(String fyi_) {
		d_fyi = fyi_;
		changedEvt();
	}

	public boolean equals(Object like_) {
		if (like_ == this)
			return true;
		// Equality needs both the NamedPyroObject check and matching properties; propEquals alone
		// skips the superclass comparison.
		return super.equals(like_) && propEquals(like_);
	}

	public boolean propEquals(Object like_) {
		if (like_ == this)
			return true;
		if (!(like_ instanceof SprayModel))
			return false;
		SprayModel p = (SprayModel) like_;
		// Only the particle may be null, so it alone is compared null-safely.
		return d_sprayOffset.equals(p.d_sprayOffset)
				&& d_flowRate.equals(p.d_flowRate)
				&& d_jets.equals(p.d_jets)
				&& (d_particle == null ? p.d_particle == null : d_particle
						.equals(p.d_particle));
	}

	public int propHash() {
		// Sums the hashes of the same fields propEquals compares, so models with equal properties
		// get equal propHash.
		return d_sprayOffset.hashCode() + d_flowRate.hashCode()
				+ d_jets.hashCode()
				+ (d_particle == null ? 0 : d_particle.hashCode());
	}

	/**
	 * Checks if the particle is valid for the spray model.
	 * 
	 * @param p_
	 *            particle to check
	 * @return true if valid, else false
	 */
	public static boolean isParticleValid(Particle p_) {
		// A particle is valid when it is present and not massless; for example, null is invalid.
		return p_ != null && !p_.isMassless();
	}

	public static IObjectFilter<Particle> getParticleFilter() {
		return new IObjectFilter<Particle>() {
			public boolean shouldFilter(Particle element_) {
				return element_.isMassless();
			}
		};
	}

	/**
	 * Distance the particles should be placed downstream from the nozzle.
	 * 
	 * @return distance
	 */
	public UnitDouble getSprayOffset() {
		return d_sprayOffset;
	}

	/**
	 * Set the distance the particles should be placed downstream from the
	 * nozzle.
	 * 
	 * @param d_ local-z distance
	 */
	public void setSprayOffset(UnitDouble d_) {
		d_sprayOffset = d_;
		changedEvt();
	}

	/**
	 * The particle object to use for particles
	 * 
	 * @return particle object
	 */
	public Particle getParticle() {
		return d_particle;
	}

	/**
	 * Set the particle
	 * 
	 * @param p_
	 *            particle
	 */
	public void setParticle(Particle p_) {
		// Null or massless particles are rejected only when assertions are enabled.
		assert isParticleValid(p_);
		d_particle = p_;
		changedEvt();
	}

	/**
	 * Set the flow rate
	 */
	public void setFlowRate(FlowRate rate_) {
		d_flowRate = rate_;
		changedEvt();
	}

	public FlowRate getFlowRate() {
		return d_flowRate;
	}

	public List<Jet> getJets() {
		// Callers get a read-only view; setJets stores the given list without copying it.
		return Collections.unmodifiableList(d_jets);
	}

	public void setJets(List<Jet> jets_) {
		d_jets = jets_;
		changedEvt();
	}

	/**
	 * Takes dependency snapshot
	 */
	public void takeDepSnapshot(DepSnapshot s_) {
		if (d_particle != null)
			s_.add(this, d_particle);
	}

	public <T extends IPyroObject> void removeInvalidReplacements(T orig_,
			Set<T> alternatives_) {
		Util.removeAllNotOfType(alternatives_, Particle.class, false);
		// After pruning to Particles, massless ones are removed; a null entry is kept.
		for (Iterator i = alternatives_.iterator(); i.hasNext();) {
			Particle p = (Particle) i.next();
			if (p != null && !isParticleValid(p))
				i.remove();
		}
	}

	public Task taskReplaceDep(final IPyroObject old_,
			final IPyroObject new_) {
		// This compares by reference: only the particle instance held here counts, and anything
		// else returns null.
		if (old_ != getParticle()) {
			return null;
		} else if (new_ == null) {
			// Replacing the particle with nothing removes this model from the domain's spray
			// models; with no domain, an empty task is returned.
			return getDomain() == null ? EmptyTask.INSTANCE : getDomain()
					.getSprayModels().taskRemove(this, null);
		} else {
			// Both run and undo go through setParticle, so the validity assertion and the change
			// event apply in each direction.
			return new AUndoableTask() {
				public void undo() {
					setParticle((Particle) old_);
				}

				public void run() {
					setParticle((Particle) new_);
				}
			};
		}
	}

	/**
	 * Flow rate given directly as a value with a ramp time function; the default is 1.0 in the
	 * liquid flow-rate unit with a TanH ramp of 0 s.
	 */
	public static class ExplicitFlowRate extends FlowRate {
		public final UnitDouble d_rate;

		public ExplicitFlowRate() {
			this(new TimeBasedValue<UnitDouble>(SIUS.newud(1.0, UnitSystem.LIQUID_FLOWRATE),
					new TimeFunction.TanH(new UnitDouble(0, SI.SECOND))));
		}

		public ExplicitFlowRate(TimeBasedValue<UnitDouble> tbv_) {
			// Unpacks the value and its time function from the TimeBasedValue.
			this(tbv_.val, tbv_.func);
		}

		public ExplicitFlowRate(UnitDouble rate_, TimeFunction tf_) {
			super(tf_);
			d_rate = rate_;
		}

		public boolean equals(Object like_) {
			if (!(like_ instanceof ExplicitFlowRate))
				return false;
			ExplicitFlowRate f = (ExplicitFlowRate) like_;
			// The ramp is compared through FlowRate and then the rate; the instanceof test stops
			// this from equalling a PressurizedFlowRate with the same ramp.
			return super.equals(like_) && d_rate.equals(f.d_rate);
		}

		public int hashCode() {
			return super.hashCode() + d_rate.hashCode();
		}

		static final long serialVersionUID = 1L;
	}

	/**
	 * Flow rate from an operating pressure and a K-factor, each defaulting to 1.0 in its
	 * unit-system unit, with a TanH ramp of 0 s.
	 */
	public static class PressurizedFlowRate extends FlowRate {
		public final UnitDouble d_opPressure;
		public final UnitDouble d_kFactor;

		public PressurizedFlowRate() {
			this(SIUS.newud(1.0, UnitSystem.PIPE_PRESSURE), SIUS.newud(1.0, UnitSystem.K_FACTOR),
					new TimeFunction.TanH(new UnitDouble(0, SI.SECOND)));
		}

		public PressurizedFlowRate(UnitDouble p_, UnitDouble k_, TimeFunction f_) {
			super(f_);
			d_opPressure = p_;
			d_kFactor = k_;
		}

		public boolean equals(Object like_) {
			if (!(like_ instanceof PressurizedFlowRate))
				return false;
			PressurizedFlowRate f = (PressurizedFlowRate) like_;
			return super.equals(like_)
					&& d_opPressure.equals(f.d_opPressure)
					&& d_kFactor.equals(f.d_kFactor);
		}

		public int hashCode() {
			return super.hashCode() + d_opPressure.hashCode()
					+ d_kFactor.hashCode();
		}

		static final long serialVersionUID = 1L;
	}

	/**
	 * A description of a discharge jet.
	 */
	public static class Jet implements Serializable {
		public final UnitDouble d_velocity;
		public final double d_flowFrac;
		public final UnitDouble d_long1;
		public final UnitDouble d_long2;
		public final UnitDouble d_lat1;
		public final UnitDouble d_lat2;

		/**
		 * Typical Jet description
		 */
		public Jet() {
			// Default jet: 5.0 in the velocity unit, flow fraction 1.0 and a latitude range of 60
			// to 75 degrees; the next constructor fills in the longitude range.
			this(SIUS.newud(5.0, UnitSystem.VELOCITY), 1.0, new UnitDouble(
					60, NonSI.DEGREE_ANGLE), new UnitDouble(75, NonSI.DEGREE_ANGLE));
		}

		public Jet(UnitDouble vel_, double flowFrac_, UnitDouble lat1_,
				UnitDouble lat2_) {
			// Without longitude limits the jet spans the full 0 to 360 degrees.
			this(vel_, flowFrac_, new UnitDouble(0, NonSI.DEGREE_ANGLE),
					new UnitDouble(360, NonSI.DEGREE_ANGLE), lat1_, lat2_);
		}

		public Jet(UnitDouble vel_, double flowFrac_, UnitDouble long1_,
				UnitDouble long2_, UnitDouble lat1_, UnitDouble lat2_) {
			d_velocity = vel_;
			d_flowFrac = flowFrac_;
			d_long1 = long1_;
			d_long2 = long2_;
			d_lat1 = lat1_;
			d_lat2 = lat2_;
		}

		public boolean equals(Object o_) {
			if (!(o_ instanceof Jet))
				return false;
			Jet j = (Jet) o_;
			// The flow fraction is compared with ==, so NaN never matches and 0.0 equals -0.0.
			return d_flowFrac == j.d_flowFrac
					&& d_velocity.equals(j.d_velocity)
					&& d_long1.equals(j.d_long1)
					&& d_long2.equals(j.d_long2)
					&& d_lat1.equals(j.d_lat1)
					&& d_lat2.equals(j.d_lat2);
		}

		public int hashCode() {
			return theUtil.hashCode(d_flowFrac) + d_velocity.hashCode()
					+ d_long1.hashCode() + d_long2.hashCode()
					+ d_lat1.hashCode() + d_lat2.hashCode();
		}

		static final long serialVersionUID = 1L;
	}

	/**
	 * Common base holding the ramp time function; each subclass adds its own fields to equals and
	 * hashCode.
	 */
	public static abstract class FlowRate implements Serializable {
		public final TimeFunction d_ramp;

		public FlowRate(TimeFunction tf_) {
			d_ramp = tf_;
		}

		public boolean equals(Object like_) {
			if (!(like_ instanceof FlowRate))
				return false;
			FlowRate f = (FlowRate) like_;
			// Accepts any FlowRate and compares only the ramp; the subclasses narrow the type.
			return d_ramp.equals(f.d_ramp);
		}

		public int hashCode() {
			return d_ramp.hashCode();
		}

		static final long serialVersionUID = 1L;
	}

	static final long serialVersionUID = 1L;
}
