/*
 * Holds a slab given by an array of points and a thickness, with the name and material passed to
 * the base class. Its bounding corners are not stored but derived from the points on each call.
 */
package eltabex.legacy_2006_2.domain;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * A slab through three points with a thickness.
 */
public class Slab extends AbstractFDSObject {
  static final long serialVersionUID = 1L;
  private UnitPoint3D[] d_points;
  private UnitDouble d_thickness;
  /**
   * Only these initializers set the three flags; no constructor or setter here changes them.
   */
  private boolean d_thicken = false;
  private boolean d_permitHole = true;
  private boolean d_sawtooth = true;

  public Slab(String name, Material mat, UnitPoint3D[] points, UnitDouble thickness) {
    super(name, mat, 2);
    d_points = points;
    d_thickness = thickness;
  }

  public UnitPoint3D[] getPoints() { return d_points; }
  public UnitDouble getThickness() { return d_thickness; }
  public boolean isSawtoothed() { return d_sawtooth; }
  public boolean isThickened() { return d_thicken; }
  public boolean permitsHole() { return d_permitHole; }

  public UnitPoint3D getMinPoint() { return FDSConvexPoly.bound(d_points, false); }
  public UnitPoint3D getMaxPoint() { return FDSConvexPoly.bound(d_points, true); }
}
