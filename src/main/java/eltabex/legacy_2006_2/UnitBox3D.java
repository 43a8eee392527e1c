/*
 * Box whose six bounds each get their own UnitDouble, all in the one unit given. The constructor
 * does not sort, so x1, y1 and z1 are stored as the minimum even when they are larger than x2, y2
 * and z2.
 */
package eltabex.legacy_2006_2;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * An axis-aligned box given by its two corners.
 */
public class UnitBox3D implements Serializable {
  static final long serialVersionUID = 1L;
  public UnitDouble minX;
  public UnitDouble minY;
  public UnitDouble minZ;
  public UnitDouble maxX;
  public UnitDouble maxY;
  public UnitDouble maxZ;

  public UnitBox3D(double x1, double y1, double z1, double x2, double y2, double z2, Unit unit) {
    minX = new UnitDouble(x1, unit);
    minY = new UnitDouble(y1, unit);
    minZ = new UnitDouble(z1, unit);
    maxX = new UnitDouble(x2, unit);
    maxY = new UnitDouble(y2, unit);
    maxZ = new UnitDouble(z2, unit);
  }
}
