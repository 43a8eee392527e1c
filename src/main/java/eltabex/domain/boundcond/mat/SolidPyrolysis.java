/*
 * Describes a solid material's pyrolysis as an optional heat of combustion plus any number of
 * SolidReactions, possibly none.
 */
package eltabex.domain.boundcond.mat;

import java.util.ArrayList;
import java.util.Collection;

import eltabex.domain.dependencies.DepSnapshot;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 * Data model for the {@link eltabex.domain.boundcond.mat.Material}
 * Solid Tab.
 */
public class SolidPyrolysis implements IPyrolysis {
	static final long serialVersionUID = 1;
	public final UnitDouble d_heatOfCombustion;
	private final Collection<SolidReaction> d_reactions;

	/**
	 * Starts with no heat of combustion and an empty ArrayList, so equals then compares the
	 * reactions in order, element by element.
	 */
	public SolidPyrolysis() { this(null, new ArrayList<SolidReaction>()); }
	
	public SolidPyrolysis(UnitDouble $heatOfCombust, Collection<SolidReaction> $reactions) {
		super();
		d_heatOfCombustion = $heatOfCombust;
		d_reactions = $reactions;
	}
	
	@Override
	public boolean equals(Object o)	{
		if(!(o instanceof SolidPyrolysis)) return false;
		SolidPyrolysis rhs = (SolidPyrolysis) o;

		return 
			theUtil.equal(d_heatOfCombustion, rhs.d_heatOfCombustion) &&
			this.d_reactions.equals(rhs.d_reactions);
	}

	/**
	 * Returns the stored collection itself, so any change made through it alters this pyrolysis.
	 */
	public Collection<SolidReaction> getReactions()	{
		return d_reactions;
	}

	public void takeDepSnapshot(DepSnapshot ss) { ss.take(d_reactions); }
}
