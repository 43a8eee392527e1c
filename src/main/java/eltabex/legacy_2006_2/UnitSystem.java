package eltabex.legacy_2006_2;

import org.jscience.physics.units.Unit;

/**
 * The units values are entered and read in.
 */
public abstract class UnitSystem {
  public abstract Unit getLengthUnit();
  public abstract Unit getTimeUnit();
  public abstract Unit getUnitlessUnit();
}
