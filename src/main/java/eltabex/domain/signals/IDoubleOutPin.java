package eltabex.domain.signals;

/**
 * An output pin carrying a real value.
 */
public interface IDoubleOutPin extends IOutPin {
	/** @return the unit type of the value (see UnitSystem). */
	public int getUnitType();
}
