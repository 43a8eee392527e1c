package eltabex.legacy_2006_2.legacy.v16;

import java.awt.Color;
import java.io.Serializable;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.Material;

/**
 * An axis-aligned object as files of version 16 and before store it: one surface for the whole
 * object.
 */
public abstract class AAlignedFDSObject implements Serializable {
  static final long serialVersionUID = 1L;
  private String d_name;
  private Color d_color;
  private UnitPoint3D d_min;
  private UnitPoint3D d_max;
  private Material d_material;

  public String getName() { return d_name; }
  public Color getColor() { return d_color; }
  public UnitPoint3D getMinPoint() { return d_min; }
  public UnitPoint3D getMaxPoint() { return d_max; }
  public Material getMaterial() { return d_material; }
}
