package eltabex.domain.signals;

import org.jscience.physics.units.Unit;

import eltabex.unitsystem.UnitSystem;

/**
 * An input pin taking a real value. Values held by the sink follow the unit of the connected
 * output.
 */
public interface IDoubleInPin extends IInPin {
	/** Reinterprets the values of the sink in the given input unit. */
	public void updateInputUnit(Unit unit);

	/** Sets the input unit to the unit of the connected output in the given unit system. */
	public void changeInputUnits(UnitSystem us);
}
