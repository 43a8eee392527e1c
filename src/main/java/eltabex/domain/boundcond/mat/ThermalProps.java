/*
 * Holds one material's thermal properties in final fields: conductivity and specific heat as
 * IHeatBasedValue, density and absorption coefficient as UnitDouble, and emissivity as a plain
 * double. Instances compare by value over all five fields.
 */
package eltabex.domain.boundcond.mat;

import java.io.Serializable;

import eltabex.domain.IHeatBasedValue;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * Thermal properties of a material. Conductivity and specific heat are constants or ramps over
 * temperature.
 */
public class ThermalProps implements Serializable
{
	static final long serialVersionUID = 1;

	public final IHeatBasedValue d_conductivity;
	public final UnitDouble d_density;
	public final IHeatBasedValue d_specificHeat;
	/**
	 * Emissivity is unitless, so it is a bare double rather than a UnitDouble.
	 */
	public final double d_emissivity;
	public final UnitDouble d_absorptionCoeff;

	/**
	 * 0.1 W/(m K), 1000 kg/m3, 1 kJ/(kg K), emissivity 0.9 and absorption 50000 1/m.
	 */
	public ThermalProps() {
		this(new IHeatBasedValue.Constant(SIUS.newud(0.1, UnitSystem.CONDUCTIVITY)), SIUS.newud(1000.0, UnitSystem.DENSITY),
			new IHeatBasedValue.Constant(SIUS.newud(1.0, UnitSystem.SPEC_HEAT)), 0.9, SIUS.newud(50000.0, UnitSystem.ABSORPTION_COEFF));
	}

	/**
	 * Stores the arguments as given, with no checks or copies.
	 */
	public ThermalProps(IHeatBasedValue conductivity, UnitDouble density,
			IHeatBasedValue specificHeat, double emissivity, UnitDouble absorptionCoeff) {
		d_conductivity = conductivity;
		d_density = density;
		d_specificHeat = specificHeat;
		d_emissivity = emissivity;
		d_absorptionCoeff = absorptionCoeff;
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof ThermalProps)) return false;
		ThermalProps rhs = (ThermalProps) o;
		// Object fields go through theUtil.equal, while emissivity, a primitive, is compared
		// exactly with ==, so 0.9 and 0.90001 make two props unequal.
		return theUtil.equal(d_conductivity, rhs.d_conductivity) &&
			theUtil.equal(d_density, rhs.d_density) &&
			theUtil.equal(d_specificHeat, rhs.d_specificHeat) &&
			d_emissivity == rhs.d_emissivity &&
			theUtil.equal(d_absorptionCoeff, rhs.d_absorptionCoeff);
	}

	@Override
	public int hashCode() {
		// Conductivity and specific heat are left out of the hash. Equal objects still hash alike,
		// because equals checks every field hashed here, but props that differ only in those two
		// collide.
		return theUtil.hashCode(d_density) + theUtil.hashCode(d_absorptionCoeff)
			+ Double.valueOf(d_emissivity).hashCode();
	}
}
