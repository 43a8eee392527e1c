/*
 * Describes a liquid material's pyrolysis as one heat of combustion plus a single LiquidReaction.
 * getReactions returns that reaction as a one-element list, so Material can loop over liquid and
 * solid reactions in the same way.
 */
package eltabex.domain.boundcond.mat;

import java.util.Arrays;
import java.util.Collection;

import eltabex.domain.dependencies.DepSnapshot;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * Data model for the {@link eltabex.domain.boundcond.mat.Material},
 * Liquid Tab.
 */
public class LiquidPyrolysis implements IPyrolysis {
	static final long serialVersionUID = 1;
	public final UnitDouble d_heatOfCombust;	// heat of combustion
	public final LiquidReaction d_reaction;

	public LiquidPyrolysis(UnitDouble d_heatOfCombust,
			LiquidReaction d_reaction) {
		super();
		this.d_heatOfCombust = d_heatOfCombust;
		this.d_reaction = d_reaction;
	}

	/**
	 * The heat of combustion starts as null, which is why equals compares it through theUtil.equal
	 * rather than calling equals on it.
	 */
	public LiquidPyrolysis() { this(null, new LiquidReaction()); }
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof LiquidPyrolysis)) return false;
		LiquidPyrolysis rhs = (LiquidPyrolysis) o;
		return theUtil.equal(this.d_heatOfCombust, rhs.d_heatOfCombust) &&
			this.d_reaction.equals(rhs.d_reaction);
	}

	public Collection<LiquidReaction> getReactions() {
		return Arrays.asList(d_reaction);
	}

	public void takeDepSnapshot(DepSnapshot ss) {
		ss.take(d_reaction);
	}
}
