/*
 * An output pin that adds a fixed unit type to the base pin, reported by getUnitType and counted
 * in equality and hashing.
 */
package eltabex.domain.signals;

import eltabex.Intl;

/**
 * Output pin carrying a real value of a fixed unit type.
 */
public class DoubleOutPin extends AOutPin implements IDoubleOutPin {
  static final long serialVersionUID = 1;

  private final int d_unitType;

  public DoubleOutPin(ISignalSource attachedSource, int unitType) {
  	// With no name given, the pin takes the text Intl.__ returns for "OUT".
  	this(attachedSource, Intl.__("OUT"), unitType);
  }

  public DoubleOutPin(ISignalSource attachedSource, String name, int unitType) {
  	super(attachedSource, name);
  	d_unitType = unitType;
  }

  public int getUnitType() { return d_unitType; }

  public boolean equals(Object o) {
  	// Pins alike in every other way but with different unit types are unequal.
  	return o instanceof DoubleOutPin && super.equals(o) && d_unitType == ((DoubleOutPin)o).d_unitType;
  }

  public int hashCode() { return super.hashCode() + 6120587 + d_unitType; }
}
