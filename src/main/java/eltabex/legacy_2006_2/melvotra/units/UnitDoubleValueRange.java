/*
 * Tests whether a unit-carrying value lies within optional bounds.
 */
package eltabex.legacy_2006_2.melvotra.units;

import java.io.Serializable;

/**
 * Closed range of values with units; a null end is open.
 */
public class UnitDoubleValueRange implements Serializable {
  static final long serialVersionUID = 1L;
  private final UnitDouble d_min;
  private final UnitDouble d_max;

  public UnitDoubleValueRange(UnitDouble min, UnitDouble max) {
    d_min = min;
    d_max = max;
  }

  /**
   * v is converted to each end's unit before comparing, so with a minimum of 0 s a value of 500 ms
   * gives 0.5 and is inside; a value equal to an end counts as inside.
   */
  public boolean contains(UnitDouble v) {
    return (d_min == null || v.getValue(d_min.getUnit()) >= d_min.getValueNoUnit())
        && (d_max == null || v.getValue(d_max.getUnit()) <= d_max.getValueNoUnit());
  }
}
