package eltabex.legacy_2006_2.domain;

import eltabex.legacy_2006_2.UnitPoint3D;

/**
 * A vent: a flat axis-aligned rectangle and the direction it faces.
 */
public class Vent extends AAlignedFDSObject {
  static final long serialVersionUID = 1L;
  private UnitPoint3D d_normal;

  public Vent(String name, Material mat) {
    super(name, mat);
  }

  /** The normal, or null when not set. */
  public UnitPoint3D getNormal() { return d_normal; }
}
