/*
 * Holds a fuel description whose fields are all final and public: stoichiometric coefficients for
 * carbon, hydrogen, oxygen, nitrogen and an other species with its molecular weight, plus the
 * ambient oxygen mass fraction, the fuel mass fraction and a per-area heat release rate cap.
 * Changing any value means building a new Fuel, and equals compares every field.
 */
package eltabex.domain.reaction;

import java.io.Serializable;

import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * Container for fuels.
 */
public class Fuel implements Serializable {
 static final long serialVersionUID = 1;

 // These are the stoichiometric coefficients.
 final public double d_carbon;
 final public double d_hydrogen;
 final public double d_oxygen;
 final public double d_nitrogen;
 final public double d_other;
 final public UnitDouble d_mwOther;
 final public double d_ambMassFracO2;
 final public double d_massFracFuel; // mass fraction of fuel in fuel/air mixture

 // Note - this is the max limit *per area*.
 final public UnitDouble d_hrrpuaUpperLimit;
 
 /**
  * Defaults to propane (C3H8).
  */
 public Fuel() { this(3, 8, 0, 0, 0, SIUS.newud(28, UnitSystem.MOLECULAR_WEIGHT),
	 		.23, 1.0, SIUS.newud(200, UnitSystem.HRRPUA)); }
 
 /**
  * Arguments map one-to-one onto the fields in order, with ri becoming the per-area heat release
  * limit; no value is checked.
  */
 public Fuel(double c, double h, double o, double n, double other, UnitDouble mwOther,
	 		double ambMassFracO2, double massFracFuel, UnitDouble ri) {
		d_carbon = c; d_hydrogen = h; d_oxygen = o; d_nitrogen = n; d_other = other; d_mwOther = mwOther;
		d_ambMassFracO2 = ambMassFracO2; d_massFracFuel = massFracFuel; d_hrrpuaUpperLimit = ri;
	}
 
 @Override
public boolean equals(Object o) {
	if (!(o instanceof Fuel)) return false;
	Fuel f = (Fuel)o;
	// Doubles compare with ==, so a NaN field never matches itself. d_mwOther goes through
	// theUtil.equal, while d_hrrpuaUpperLimit.equals is called directly, so that field must be
	// non-null on this side.
	return this.d_carbon == f.d_carbon &&
		this.d_hydrogen == f.d_hydrogen &&
		this.d_oxygen == f.d_oxygen &&
		this.d_nitrogen == f.d_nitrogen &&
		this.d_other == f.d_other &&
		theUtil.equal(this.d_mwOther, f.d_mwOther) &&
		this.d_ambMassFracO2 == f.d_ambMassFracO2 &&
		this.d_massFracFuel == f.d_massFracFuel &&
		this.d_hrrpuaUpperLimit.equals(f.d_hrrpuaUpperLimit);
	}
}
