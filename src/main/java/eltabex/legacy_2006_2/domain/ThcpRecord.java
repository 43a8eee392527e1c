package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.UnitBox3D;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.units.UnitDoubleValueRange;

/**
 * A thermocouple or other point measurement (THCP); an integrated quantity has a box (XB).
 */
public class ThcpRecord implements Serializable {
  static final long serialVersionUID = 1L;
  public String d_label;
  public UnitPoint3D d_location;
  public String d_gasPhaseQuantity;
  public UnitDouble d_dtsam;
  public UnitBox3D d_xb;
  public UnitDouble d_depth;
  public UnitDouble d_diameter;
  public UnitDouble d_emissivity;
  public Integer d_ior;
  public Integer d_kHigh;
  public Integer d_kLow;

  public String getLabel() { return d_label; }
  public UnitPoint3D getLocation() { return d_location; }
  public String getGasPhaseQuantity() { return d_gasPhaseQuantity; }

  /**
   * The allowed values of a key: DTSAM must not be negative; other keys are not limited.
   */
  public static Object getValueRange(String key) {
    return "DTSAM".equals(key) ? new UnitDoubleValueRange(new UnitDouble(0.0, SI.SECOND), null) : null;
  }
}
