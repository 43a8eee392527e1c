/*
 * Holds a boundary file output's d_dtsam value with its unit and its quantity name, each returned
 * by a plain getter.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * A boundary file output (BNDF).
 */
public class BNDFRecord implements Serializable {
  static final long serialVersionUID = 1L;
  private UnitDouble d_dtsam;
  private String d_quantity;

  public UnitDouble getDTSam() { return d_dtsam; }
  public String getQuantity() { return d_quantity; }
}
