/*
 * Records what one reaction yields: fractions of fuel, water and residue, an optional residue
 * material, and a heat. The residue link is this object's only dependency. It reports that link to
 * dependency snapshots and can replace it through an undoable task. residueCreatesCycle keeps a
 * replacement from closing a residue loop.
 */
package eltabex.domain.boundcond.mat;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.util.AUndoableTask;
import melvotra.util.Task;
import melvotra.util.theUtil;

/**
 * Data model for specifying the products of a reaction.
 * 
 * @see Reaction
 * @see LiquidPyrolysis
 * @see SolidPyrolysis
 */
public class ReacByproducts 
	implements IDirectDependent, Serializable 
{
	static final long serialVersionUID = 1;
	public final double 		d_nuFuel;
	public final double 		d_nuWater;
	public       double 		d_nuResidue;
	private		 Material		d_residue;
	public final UnitDouble 	d_heat;

	public ReacByproducts() {
		this(0, 0, 0, null, null);
	}
	
	/** 
	 * @param residue Must not be null if d_nuResidue > 0.
	 */
	public ReacByproducts(double d_nuFuel, double d_nuWater, double d_nuResidue,
		Material residue, UnitDouble d_heat) 
	{
		super();
		// The three fractions may sum to at most one, with a small margin for rounding.
		assert(d_nuFuel + d_nuWater + d_nuResidue <= 1.000001);
		this.d_nuFuel = d_nuFuel;
		this.d_nuWater = d_nuWater;
		this.d_nuResidue = d_nuResidue;
		// A residue is kept only when its fraction is positive; with a zero fraction it is
		// dropped, even if one was passed.
		if(d_nuResidue > 0) {
			assert(residue != null);
			d_residue = residue;
		} else
			d_residue = null;
		this.d_heat = d_heat;
	}
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof ReacByproducts)) return false;
		ReacByproducts rhs = (ReacByproducts) o;
		return 
			d_nuFuel 		== rhs.d_nuFuel
			&& d_nuWater	== rhs.d_nuWater
			&& d_nuResidue	== rhs.d_nuResidue
			&& theUtil.equal(d_residue, rhs.d_residue)
			&& theUtil.equal(d_heat,	 rhs.d_heat);
	}

	/** @return A possible null reference to the residue or null if none. */
	public Material getResidue() { return d_residue; }
	
	/**
	 * Returns true when these very byproducts, compared by identity, belong to a reaction of
	 * originator or of any material down its residue chain, since making originator the residue
	 * would then close a loop.
	 */
	public boolean residueCreatesCycle(Material originator) {
		Collection<? extends Reaction> reactions = originator.getPyrolysis().getReactions();
		for(Reaction r : reactions) {
			if(r.d_byproducts == this)
				return true;
			else if(r.d_byproducts.d_residue != null)
				if(residueCreatesCycle(r.d_byproducts.d_residue))
					return true;
		}
		return false;
	}

	public void takeDepSnapshot(DepSnapshot ss) {
		if(d_residue != null)
			ss.add(this, d_residue);
	}

	public <T extends IPyroObject> void removeInvalidReplacements(T deletee, Set<T> proposedReplacements) {
		Util.removeAllNotOfType(proposedReplacements, Material.class, false);
		for(Iterator<T> it = proposedReplacements.iterator(); it.hasNext(); ) {
			Material candidate = (Material) it.next();
			// Drops nulls and any candidate whose residue chain already holds these byproducts.
			if(candidate == null || residueCreatesCycle(candidate))
				it.remove();
		}
	}

	public Task taskReplaceDep(final IPyroObject old, final IPyroObject replacement) {
		// Returns null when this object does not depend on old, since there is nothing to replace.
		if(old != d_residue) return null;
		return new AUndoableTask() {
			private double d_oldNu;
			@Override public void undo() {
				d_residue = (Material) old;
				d_nuResidue = d_oldNu; 
			}
			@Override public void run() {
				// The old fraction is saved here, so undo must follow run. Example: a fraction of
				// 0.3 with a null replacement becomes 0, and undo restores the old residue and
				// 0.3.
				d_oldNu = d_nuResidue;
				d_residue = (Material) replacement;
				if(d_residue == null) d_nuResidue = 0;
			}
		};
	}
}
