/*
 * Holds a direction as three public doubles that equals compares component by component with ==.
 */
package eltabex.legacy_2006_2;

import java.io.Serializable;

/**
 * A plain direction, e.g. a sprinkler orientation.
 */
public class DirectionVector implements Serializable {
  static final long serialVersionUID = 1L;
  public double x;
  public double y;
  public double z;

  public DirectionVector(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public boolean equals(Object o) {
    if (!(o instanceof DirectionVector)) { return false; }
    DirectionVector v = (DirectionVector) o;
    return x == v.x && y == v.y && z == v.z;
  }

  /**
   * Adding 0.0 turns -0.0 into 0.0, so values that equals treats as equal hash alike; y and z are
   * scaled by 31 and 961 before the XOR.
   */
  public int hashCode() { return Double.hashCode(x + 0.0) ^ Double.hashCode(y + 0.0) * 31 ^ Double.hashCode(z + 0.0) * 961; }
}
