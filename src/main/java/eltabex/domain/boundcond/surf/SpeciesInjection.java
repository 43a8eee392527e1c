package eltabex.domain.boundcond.surf;

import eltabex.domain.ExSpec;
import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;

/**
 * The injection of one species through a surface: a mass flux (UnitDouble) or a mass fraction
 * (Double), ramped by a time function.
 */
public class SpeciesInjection extends TimeBasedValue<Object> {

	static final long serialVersionUID = 1L;

	public final ExSpec species;

	public SpeciesInjection(ExSpec species, Object val, TimeFunction func) {
		super(val, func);
		this.species = species;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SpeciesInjection && species == ((SpeciesInjection)o).species
			&& super.equals(o);
	}

	@Override
	public int hashCode() {
		return super.hashCode() + System.identityHashCode(species);
	}
}
