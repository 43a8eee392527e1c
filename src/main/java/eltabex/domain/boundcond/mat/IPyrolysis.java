package eltabex.domain.boundcond.mat;

import java.io.Serializable;
import java.util.Collection;

import eltabex.domain.dependencies.IDependent;

/**
 * Material.isSolid and isLiquid tell the kinds apart by concrete class.
 */
public interface IPyrolysis 
	extends Serializable, IDependent
{
	/**
	 * @return A collection of the reactions in this pyrolysis.  Liquids and solids
	 * have specialized return types.
	 */
	Collection<? extends Reaction> getReactions();
}
