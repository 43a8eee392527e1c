/*
 * Holds the Plot3D output's d_dtsam value and its five quantity names.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * The Plot3D output: its interval and five quantities.
 */
public class PL3DRecord implements Serializable {
  static final long serialVersionUID = 1L;
  private UnitDouble d_dtsam;
  /**
   * Starts with these five names; getQuantities returns this array itself, so writes into it
   * change the record.
   */
  private String[] d_quantities = {"TEMPERATURE", "U-VELOCITY", "V-VELOCITY", "W-VELOCITY", "HRRPUV"};

  public UnitDouble getDTSam() { return d_dtsam; }
  public String[] getQuantities() { return d_quantities; }
}
