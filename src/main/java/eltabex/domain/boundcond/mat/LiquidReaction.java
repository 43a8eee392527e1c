/*
 * Adds to the byproducts inherited from Reaction a liquid-only rate that holds the boiling
 * temperature; two liquid reactions are equal only when both their byproducts and their rates
 * match.
 */
package eltabex.domain.boundcond.mat;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import melvotra.units.UnitDouble;

/**
 * Data model for a liquid material's reactions.
 */
public class LiquidReaction extends Reaction
{
	static final long serialVersionUID = 1;

	// phenomenological rate parameters
	public static class Rate implements Serializable {
		static final long serialVersionUID = 1;
		public final UnitDouble d_boilingTemp;
		
		public Rate(UnitDouble d_boilingTemp) {
			this.d_boilingTemp = d_boilingTemp;
		}
		public Rate() { this(new UnitDouble(100, SI.CELSIUS)); }
		/**
		 * Calls equals on this side's boiling temperature, so d_boilingTemp must not be null here.
		 */
		@Override public boolean equals(Object o) {
			return o instanceof Rate && this.d_boilingTemp.equals(((Rate)o).d_boilingTemp);
		}
	}
	public final Rate d_rate;
	
	public LiquidReaction() {
		this(new Rate(), new ReacByproducts());
	}
	public LiquidReaction(Rate $rate, ReacByproducts $byproducts)
	{
		super($byproducts);
		d_rate = $rate;
	}
	@Override
	public boolean equals(Object o)
	{
		// The instanceof check comes before the cast, because super.equals alone would accept a
		// Reaction of any subclass.
		if(!(o instanceof LiquidReaction)) return false;
		LiquidReaction rhs = (LiquidReaction) o;
		
		return super.equals(o) &&
			this.d_rate.equals(rhs.d_rate);
	}
}
