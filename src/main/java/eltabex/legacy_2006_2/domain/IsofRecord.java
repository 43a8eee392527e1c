/*
 * Holds an isosurface output's d_dtsam value, its gas phase quantity name and its list of unit
 * values.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.List;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * An isosurface output (ISOF).
 */
public class IsofRecord implements Serializable {
  static final long serialVersionUID = 1L;
  private UnitDouble d_dtsam;
  private String d_quantity;
  private List<UnitDouble> d_values;

  public UnitDouble getDtsam() { return d_dtsam; }
  public String getGasPhaseQuantity() { return d_quantity; }
  /**
   * Returns the stored list itself, not a copy.
   */
  public List<UnitDouble> getValues() { return d_values; }
}
