package eltabex.domain.devices.detectors;

import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.IDeviceModel;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.util.Task;
import melvotra.util.theUtil;

/**
 * Smoke detector model holding an activation obscuration, an optional smoke species and an
 * activation spec. propEquals and propHash compare these properties apart from the name.
 */
public class SmokeLinkModel extends NamedPyroObject
		implements IDeviceModel, IDirectDependent {
	static final long serialVersionUID = 1L;

	/**
	 * Default: no smoke species, and a Cleary spec with its default coefficients.
	 */
	public SmokeLinkModel(String name) {
		this(name,
				SIUS.newud(3.28, UnitSystem.OBSCURATION),
				null,
				new Cleary());
	}

	public SmokeLinkModel(String name, UnitDouble actObsc, ExSpec smokeSpecies, ISpec spec) {
		super(name);

		d_actObsc = actObsc;
		d_smokeSpecies = smokeSpecies;
		d_spec = spec;
	}

	// FYI -------------------------------------------------------------
	/**
	 * Returns the FYI comment for this model.
	 */
	public String getFYI() {
		// Never returns null; an unset comment reads as "".
		return d_fyi == null ? "" : d_fyi;
	}

	public void setFYI(String fyi) {
		d_fyi = fyi;

		// generate event
		changedEvt();
	}

	// IPyroObject -----------------------------------------------------
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// Requires equality in super as well as equal properties.
		return super.equals(obj) && propEquals(obj);
	}

	/**
	 * Compares obscuration, species and spec only; name and FYI are ignored. d_actObsc and d_spec
	 * must be non-null, while the species may be null.
	 */
	public boolean propEquals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof SmokeLinkModel)) {
			return false;
		}
		SmokeLinkModel that = (SmokeLinkModel)obj;

		return d_actObsc.equals(that.d_actObsc)
				&& theUtil.equal(d_smokeSpecies, that.d_smokeSpecies)
				&& d_spec.equals(that.d_spec);
	}

	/**
	 * Uses the same three fields as propEquals, so models that are propEquals get the same
	 * propHash.
	 */
	public int propHash() {
		return d_actObsc.hashCode() + theUtil.hashCode(d_smokeSpecies) + d_spec.hashCode();
	}

	// *****************************************************************
	// IDirectDependent Methods
	// *****************************************************************

	// take snapshot ---------------------------------------------------
	@Override
	public void takeDepSnapshot(DepSnapshot snapshot) {
		// The species is optional, so a model without one records no dependency.
		if (d_smokeSpecies != null) {
			snapshot.add(this, d_smokeSpecies);
		}
	}

	// taskReplaceDep --------------------------------------------------
	/**
	 * If this dependent will behave legally if the given old dependency obj
	 * is replaced with the given replacement, returns a RefTask which will
	 * perform that replacement; if not, returns null.  The replacement will
	 * be null if oldObj will simply be deleted.
	 */
	@Override
	public Task taskReplaceDep(IPyroObject oldObj, final IPyroObject replacement) {
		// Any ExSpec gets a replacement task. Unlike the detectors, losing the species does not
		// delete the model, because a null species is a valid state here.
		if (oldObj instanceof ExSpec) {
			return new AReplaceRefTask<ExSpec>(oldObj, replacement) {
				@Override
				protected void set(ExSpec exSpec) {
					setSmokeSpecies(exSpec);
				}
			};
		}
		return null;
	}

	/**
	 * Removes any legal replacements from set that are not actually legal.  (see
	 * taskReplaceDep)
	 */
	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T oldObj, Set<T> replacements) {
		// Only other ExSpec objects may replace a species. Replacement sets for any other kind of
		// object are left untouched.
		if (oldObj instanceof ExSpec) {
			Util.removeAllNotOfType(replacements, ExSpec.class, false);
		}
	}

	// Own methods -----------------------------------------------------
	/** Returns the activation obscuration for the smoke detector */
	public UnitDouble getActivationObscuration() {
		return d_actObsc;
	}

	public void setActivationObscuration(UnitDouble actObsc) {
		d_actObsc = actObsc;
		changedEvt();
	}

	/** Returns gas species that forms smoke */
	public ExSpec getSmokeSpecies() {
		return d_smokeSpecies;
	}

	public void setSmokeSpecies(ExSpec species) {
		d_smokeSpecies = species;
		changedEvt();
	}

	/** Returns the spec for the sensor */
	public ISpec getSpec() {
		return d_spec;
	}

	public void setSpec(ISpec spec) {
		d_spec = spec;
		changedEvt();
	}

	// Fields ----------------------------------------------------------
	private String  d_fyi;
	private UnitDouble d_actObsc; // activation obscuration
	private ExSpec d_smokeSpecies; // species that forms smoke
	private ISpec d_spec;

	// Nested Classes for the specs ------------------------------------
	/**
	 * Interface for specifications used to define how the smoke detector is
	 * activated.
	 */
	public interface ISpec extends java.io.Serializable {
	}

	/**
	 * Cleary spec.
	 */
	public static class Cleary implements ISpec {
		static final long serialVersionUID = 1L;

		public Cleary() {
			this(1.8, -1.0, 0.0, -1.0);
		}

		public Cleary(double cAlpha, double cBeta, double eAlpha, double eBeta) {
			d_cAlpha = cAlpha;
			d_cBeta = cBeta;
			d_eAlpha = eAlpha;
			d_eBeta = eBeta;
		}

		// IPyroObject -------------------------------------------------
		@Override
		public boolean equals(Object obj) {
			// Uses exact double comparison, so a NaN coefficient makes an instance unequal even to
			// itself.
			if (!(obj instanceof Cleary)) {
				return false;
			}
			Cleary that = (Cleary)obj;
			return d_cAlpha == that.d_cAlpha && d_cBeta == that.d_cBeta
					&& d_eAlpha == that.d_eAlpha && d_eBeta == that.d_eBeta;
		}

		@Override
		public int hashCode() {
			// Sums the four coefficients, which equal instances share. Permuted coefficients
			// collide, e.g. (1, 2, 0, 0) and (2, 1, 0, 0).
			return theUtil.hashCode(d_cAlpha + d_cBeta + d_eAlpha + d_eBeta);
		}

		public final double d_cAlpha;
		public final double d_cBeta;
		public final double d_eAlpha;
		public final double d_eBeta;
	}

	/**
	 * Heskestad spec.
	 */
	public static class Heskestad implements ISpec {
		static final long serialVersionUID = 1L;

		public Heskestad() {
			// The default length is 1.8 metres.
			this(new UnitDouble(1.8, SI.METER));
		}

		public Heskestad(UnitDouble length) {
			d_length = length;
		}

		// IPyroObject -------------------------------------------------
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Heskestad)) {
				return false;
			}
			Heskestad that = (Heskestad)obj;
			return this.d_length.equals(that.d_length);
		}

		@Override
		public int hashCode() {
			// Consistent with equals, which compares only d_length.
			return -2092433667 + this.d_length.hashCode();
		}

		public final UnitDouble d_length;
	}
}
