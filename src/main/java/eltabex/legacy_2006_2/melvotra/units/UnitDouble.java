package eltabex.legacy_2006_2.melvotra.units;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

/**
 * A double with its unit, as the 2006.2 model files store it.
 */
public class UnitDouble implements Serializable, Cloneable {
  static final long serialVersionUID = 1L;
  private final double d_value;
  private final Unit d_unit;

  public UnitDouble(double value, Unit unit) {
    d_value = value;
    d_unit = unit;
  }

  /**
   * The value converted to unit; the stored number when the units are the same object.
   */
  public double getValue(Unit unit) {
    if (d_unit == unit) { return d_value; }
    return d_unit.getConverterTo(unit).convert(d_value);
  }

  public double getValueNoUnit() { return d_value; }
  public Unit getUnit() { return d_unit; }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }

  public boolean equals(Object o) {
    if (!(o instanceof UnitDouble)) { return false; }
    UnitDouble ud = (UnitDouble) o;
    return d_value == ud.d_value
        && (d_unit == null ? ud.d_unit == null : d_unit.equals(ud.d_unit));
  }

  public int hashCode() {
    return Double.hashCode(d_value) ^ (d_unit == null ? 0 : d_unit.hashCode());
  }

  public String toString() { return d_value + " " + d_unit; }
}
