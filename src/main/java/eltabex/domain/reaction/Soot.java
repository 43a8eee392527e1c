/*
 * Holds a reaction's soot and visibility settings in final fields: hydrogen fraction, maximum
 * visibility, mass extinction coefficient and visibility factor. They are compared by value.
 */
package eltabex.domain.reaction;

import java.io.Serializable;

import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * Soot and visibility settings of a reaction.
 */
public class Soot implements Serializable {
	static final long serialVersionUID = 1;

	final public double d_hydrogenFrac;
	final public UnitDouble d_maxVisibility;
	/** null unless the visibility factor is positive */
	final public UnitDouble d_massExtCoeff;
	final public double d_visFactor;

	/**
	 * Hydrogen fraction 0.1, 30 m maximum visibility, 8700 m2/kg and visibility factor 3.
	 */
	public Soot() {
		// The unit values go through SIUS.newud with their unit types; the factor 3 is positive,
		// so the default sets the coefficient.
		this(0.1, SIUS.newud(30, UnitSystem.VISIBILITY), SIUS.newud(8700, UnitSystem.MASS_EXTINCTION_COEFF), 3);
	}

	public Soot(double hydrogenFrac, UnitDouble maxVisibility, UnitDouble massExtCoeff,
			double visFactor) {
		d_hydrogenFrac = hydrogenFrac;
		d_maxVisibility = maxVisibility;
		// Stored as given, null included, so later code must test for null before use.
		d_massExtCoeff = massExtCoeff;
		d_visFactor = visFactor;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Soot)) return false;
		Soot s = (Soot)o;
		// The doubles are compared with ==, and the UnitDouble fields with theUtil.equal, which
		// the code uses where a value may be null.
		return d_hydrogenFrac == s.d_hydrogenFrac &&
			theUtil.equal(d_maxVisibility, s.d_maxVisibility) &&
			theUtil.equal(d_massExtCoeff, s.d_massExtCoeff) &&
			d_visFactor == s.d_visFactor;
	}

	@Override
	public int hashCode() {
		// Only the two doubles feed the hash; equal Soot objects share them, so their hashes
		// agree.
		return Double.valueOf(d_hydrogenFrac).hashCode() + Double.valueOf(d_visFactor).hashCode();
	}
}
