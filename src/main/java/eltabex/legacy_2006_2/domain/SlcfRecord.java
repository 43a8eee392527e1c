/*
 * Read-only holder for one slice output: sampling interval, gas-phase quantity name, plane name, a
 * value and a vector flag.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * A slice output (SLCF) on plane PBX, PBY or PBZ.
 */
public class SlcfRecord implements Serializable {
  static final long serialVersionUID = 1L;
  /**
   * No constructor or setter assigns these fields, so each getter returns the stored value as is,
   * possibly null.
   */
  private UnitDouble d_dtsam;
  private String d_quantity;
  private String d_plane;
  private UnitDouble d_value;
  private boolean d_useVector;

  public UnitDouble getDtsam() { return d_dtsam; }
  public String getGasPhaseQuantity() { return d_quantity; }
  public String getPlane() { return d_plane; }
  public UnitDouble getValue() { return d_value; }
  public boolean getUseVector() { return d_useVector; }
}
