/*
 * Read-only holder for one smoke detector: a type code, an ID, an obscuration value, a location,
 * four coefficients and a length, each returned unchanged by its getter.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * A smoke detector (SMOD): type 0 is Heskestad, 1 is Cleary.
 */
public class SmodRecord implements Serializable {
  static final long serialVersionUID = 1L;
  /**
   * Per the class comment this is 0 or 1, but nothing here checks it, so any stored value passes
   * through getType.
   */
  private int d_type;
  private String d_uniqueID;
  private UnitDouble d_obscuration;
  private UnitPoint3D d_location;
  private UnitDouble d_cAlphaC;
  private UnitDouble d_cBetaC;
  private UnitDouble d_cAlphaE;
  private UnitDouble d_cBetaE;
  private UnitDouble d_length;

  public int getType() { return d_type; }
  public String getUniqueID() { return d_uniqueID; }
  public UnitDouble getObscuration() { return d_obscuration; }
  public UnitPoint3D getLocation() { return d_location; }
  public UnitDouble getCAlphaC() { return d_cAlphaC; }
  public UnitDouble getCBetaC() { return d_cBetaC; }
  public UnitDouble getCAlphaE() { return d_cAlphaE; }
  public UnitDouble getCBetaE() { return d_cBetaE; }
  public UnitDouble getLength() { return d_length; }
}
