/*
 * Holds a heat detector's unique ID, its RTI and activation temperature as unit values, and its
 * location as a 3D unit point, each returned by a getter.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * A heat detector of the 2006.2 model.
 */
public class HeatDetector implements Serializable {
  static final long serialVersionUID = 1L;
  private String d_uniqueID;
  private UnitDouble d_rti;
  private UnitDouble d_activationTemp;
  private UnitPoint3D d_location;

  public String getUniqueID() { return d_uniqueID; }
  public UnitDouble getRTI() { return d_rti; }
  public UnitDouble getActivationTemp() { return d_activationTemp; }
  public UnitPoint3D getLocation() { return d_location; }
}
