package eltabex.domain.reaction;

import java.io.Serializable;

import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * Product yields of a reaction and the energy it releases.
 */
public class Byproducts implements Serializable {
	static final long serialVersionUID = 1;

	/**
	 * The energy released, per unit mass of oxygen consumed or of fuel burnt.
	 */
	public static abstract class Energy implements Serializable {
		static final long serialVersionUID = 1;

		/** Whether the energy ignores the yields of CO, H2 and soot. */
		final public boolean d_ideal;

		public Energy(boolean ideal) { d_ideal = ideal; }

		@Override
		public boolean equals(Object o) {
			return o instanceof Energy && d_ideal == ((Energy)o).d_ideal;
		}

		@Override
		public int hashCode() { return d_ideal ? 1 : 0; }
	}

	public static class OxygenEnergy extends Energy {
		static final long serialVersionUID = 1;

		final public UnitDouble d_epumo2;

		/** 13100 kJ per kg of oxygen, not ideal. */
		public OxygenEnergy() { this(SIUS.newud(13100, UnitSystem.HEAT_OF_COMBUSTION), false); }

		public OxygenEnergy(UnitDouble epumo2, boolean ideal) {
			super(ideal);
			d_epumo2 = epumo2;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof OxygenEnergy && super.equals(o) &&
				theUtil.equal(d_epumo2, ((OxygenEnergy)o).d_epumo2);
		}
	}

	public static class FuelEnergy extends Energy {
		static final long serialVersionUID = 1;

		final public UnitDouble d_heatOfCombustion;

		public FuelEnergy(UnitDouble heatOfCombustion, boolean ideal) {
			super(ideal);
			d_heatOfCombustion = heatOfCombustion;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof FuelEnergy && super.equals(o) &&
				theUtil.equal(d_heatOfCombustion, ((FuelEnergy)o).d_heatOfCombustion);
		}
	}

	final public double d_coYield;
	final public double d_h2Yield;
	final public double d_sootYield;
	/** null when the soot yield is not positive */
	final public Soot d_soot;
	final public Energy d_energy;

	/** No CO or H2, a soot yield of 0.01 with default soot, oxygen based energy. */
	public Byproducts() {
		this(0, 0, 0.01, new Soot(), new OxygenEnergy());
	}

	public Byproducts(double coYield, double h2Yield, double sootYield, Soot soot, Energy energy) {
		d_coYield = coYield;
		d_h2Yield = h2Yield;
		d_sootYield = sootYield;
		d_soot = soot;
		d_energy = energy;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Byproducts)) return false;
		Byproducts b = (Byproducts)o;
		return d_coYield == b.d_coYield && d_h2Yield == b.d_h2Yield &&
			d_sootYield == b.d_sootYield && theUtil.equal(d_soot, b.d_soot) &&
			d_energy.equals(b.d_energy);
	}

	@Override
	public int hashCode() {
		return Double.valueOf(d_coYield).hashCode() + Double.valueOf(d_sootYield).hashCode();
	}
}
