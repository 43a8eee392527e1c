/*
 * Base for solid and liquid reactions that holds only the byproducts; equality and dependency
 * snapshots both go through those byproducts, and subclasses add their own fields.
 */
package eltabex.domain.boundcond.mat;

import java.io.Serializable;

import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDependent;

/**
 * The base class for a solid or liquid reaction.
 * 
 * @see SolidReaction
 * @see LiquidReaction
 */
public abstract class Reaction 
	implements Serializable, IDependent
{
	static final long serialVersionUID = 1;
	public final ReacByproducts d_byproducts;
	
	public Reaction() {
		this(new ReacByproducts());
	}
	
	public Reaction(ReacByproducts $byproducts) {
		super();
		d_byproducts = $byproducts;
	}
	
	public void takeDepSnapshot(DepSnapshot ss) {
		ss.take(d_byproducts);				
	}
	
	/**
	 * Accepts a Reaction of any subclass; the subclasses narrow the type themselves.
	 */
	public boolean equals(Object o) {
		return o instanceof Reaction && this.d_byproducts.equals(((Reaction)o).d_byproducts);
	}
}
