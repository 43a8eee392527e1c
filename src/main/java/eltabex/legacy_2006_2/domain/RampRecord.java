/*
 * Holds one immutable RAMP row: an ID, the T and F unit values, and a legacy unit type code for
 * each, kept beside the values rather than derived from them.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * One T, F row of a RAMP, with the legacy unit types of both.
 */
public class RampRecord implements Serializable {
  static final long serialVersionUID = 1L;
  private final String d_id;
  private final UnitDouble d_t;
  private final UnitDouble d_f;
  /**
   * These are the same kind of codes that Material.RampInfo lists for each ramp key as d_tUnit and
   * d_fUnit.
   */
  private final int d_tUnit;
  private final int d_fUnit;

  public RampRecord(String id, UnitDouble t, UnitDouble f, int tUnit, int fUnit) {
    d_id = id;
    d_t = t;
    d_f = f;
    d_tUnit = tUnit;
    d_fUnit = fUnit;
  }

  public UnitDouble getT() { return d_t; }
  public UnitDouble getF() { return d_f; }
  public int getTUnit() { return d_tUnit; }
  public int getFUnit() { return d_fUnit; }
}
