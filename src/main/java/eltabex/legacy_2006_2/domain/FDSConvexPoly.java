package eltabex.legacy_2006_2.domain;

import eltabex.legacy_2006_2.UnitPoint3D;

/**
 * A convex solid given by its corner points.
 */
public class FDSConvexPoly extends AbstractFDSObject {
  static final long serialVersionUID = 1L;
  private UnitPoint3D[] d_points;

  public FDSConvexPoly(String name, Material mat, UnitPoint3D[] points) {
    super(name, mat, points.length);
    d_points = points;
  }

  public UnitPoint3D[] getPoints() { return d_points; }

  public UnitPoint3D getMinPoint() { return bound(d_points, false); }
  public UnitPoint3D getMaxPoint() { return bound(d_points, true); }

  /**
   * The smallest (max false) or largest corner of the points' bounding box, in the first point's
   * unit.
   */
  static UnitPoint3D bound(UnitPoint3D[] pts, boolean max) {
    if (pts.length == 0) { return null; }
    org.jscience.physics.units.Unit u = pts[0].getUnit();
    double x = pts[0].x(u), y = pts[0].y(u), z = pts[0].z(u);
    for (UnitPoint3D p : pts) {
      x = max ? Math.max(x, p.x(u)) : Math.min(x, p.x(u));
      y = max ? Math.max(y, p.y(u)) : Math.min(y, p.y(u));
      z = max ? Math.max(z, p.z(u)) : Math.min(z, p.z(u));
    }
    return new UnitPoint3D(x, y, z, u);
  }
}
