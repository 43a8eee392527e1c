/*
 * Point that stores three raw doubles and one shared unit and converts on reading. Each coordinate
 * getter converts from the stored unit to the unit asked for. getPoint3dValue and getValue put the
 * three results into a Point3d.
 */
package eltabex.legacy_2006_2;

import java.io.Serializable;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

/**
 * A point whose three coordinates share one unit.
 */
public class UnitPoint3D implements Serializable, Cloneable {
  static final long serialVersionUID = 1L;
  private double d_x;
  private double d_y;
  private double d_z;
  private Unit d_unit;

  public UnitPoint3D(double x, double y, double z, Unit unit) {
    set(x, y, z, unit);
  }

  public void set(double x, double y, double z, Unit unit) {
    d_x = x;
    d_y = y;
    d_z = z;
    d_unit = unit;
  }

  public Unit getUnit() { return d_unit; }

  private double conv(double v, Unit unit) {
    // This is a reference comparison: when the same Unit object is asked for, no converter is
    // made. For example, a point stored in METER and read in METER returns its values untouched.
    return d_unit == unit ? v : d_unit.getConverterTo(unit).convert(v);
  }

  public double x(Unit unit) { return conv(d_x, unit); }
  public double y(Unit unit) { return conv(d_y, unit); }
  public double z(Unit unit) { return conv(d_z, unit); }

  public Point3d getPoint3dValue(Unit unit) {
    return new Point3d(x(unit), y(unit), z(unit));
  }

  public Point3d getValue(Unit unit) { return getPoint3dValue(unit); }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }

  public boolean equals(Object o) {
    if (!(o instanceof UnitPoint3D)) { return false; }
    UnitPoint3D p = (UnitPoint3D) o;
    // Values are compared exactly and units must be equal, so the same place given in metres and
    // in millimetres counts as two different points.
    return d_x == p.d_x && d_y == p.d_y && d_z == p.d_z
        && (d_unit == null ? p.d_unit == null : d_unit.equals(p.d_unit));
  }

  public int hashCode() {
    // The unit is left out of the hash, which stays consistent with equals because equal points
    // share all three coordinates.
    return Double.hashCode(d_x) ^ Double.hashCode(d_y) * 31 ^ Double.hashCode(d_z) * 961;
  }
}
