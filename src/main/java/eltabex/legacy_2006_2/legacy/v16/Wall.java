/*
 * Read-only wall record: name, color, a 2D start and end point, bottom, top and thickness values,
 * a material and three flags, each returned unchanged by its getter.
 */
package eltabex.legacy_2006_2.legacy.v16;

import java.awt.Color;
import java.io.Serializable;

import eltabex.legacy_2006_2.UnitPoint2D;
import eltabex.legacy_2006_2.domain.Material;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * A wall as files of version 16 and before store it: one surface for the whole wall.
 */
public class Wall implements Serializable {
  static final long serialVersionUID = 1L;
  private String d_name;
  private Color d_color;
  /**
   * Start and end are 2D; the third dimension appears only in the separate bottom and top values.
   */
  private UnitPoint2D d_start;
  private UnitPoint2D d_end;
  private UnitDouble d_bottom;
  private UnitDouble d_top;
  private UnitDouble d_thickness;
  private Material d_material;
  /**
   * These flags have no initializers, unlike Slab's, and no setter, so they hold false unless a
   * stored value set them.
   */
  private boolean d_thicken;
  private boolean d_permitHole;
  private boolean d_sawtooth;

  public String getName() { return d_name; }
  public Color getColor() { return d_color; }
  public UnitPoint2D getStartPoint() { return d_start; }
  public UnitPoint2D getEndPoint() { return d_end; }
  public UnitDouble getBottom() { return d_bottom; }
  public UnitDouble getTop() { return d_top; }
  public UnitDouble getThickness() { return d_thickness; }
  public Material getMaterial() { return d_material; }
  public boolean permitsHole() { return d_permitHole; }
  public boolean isSawtoothed() { return d_sawtooth; }
  public boolean isThickened() { return d_thicken; }
}
