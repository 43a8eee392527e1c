/*
 * Box-shaped scene object with six faces, storing its extent as a sorted pair of corners in the
 * unit of the first corner given. The constructors, the legacy copy and imprint all go through
 * setPoints. This guarantees that d_min never exceeds d_max on any axis.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Color;

import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.UnitPoint3D;

/**
 * An axis-aligned box object with six faces, given by two corners.
 */
public abstract class AAlignedFDSObject extends AbstractFDSObject {
  static final long serialVersionUID = 1L;
  private UnitPoint3D d_min;
  private UnitPoint3D d_max;

  public AAlignedFDSObject(String name, Material mat) {
    // The default box is degenerate, with both corners at the origin in metres.
    this(new UnitPoint3D(0, 0, 0, SI.METER), new UnitPoint3D(0, 0, 0, SI.METER), name, mat);
  }

  public AAlignedFDSObject(UnitPoint3D p1, UnitPoint3D p2, String name, Material mat) {
    super(name, mat, 6);
    setPoints(p1, p2);
  }

  public AAlignedFDSObject(UnitPoint3D p1, UnitPoint3D p2, String name, Color color, Material mat) {
    this(p1, p2, name, mat);
    setColor(color);
  }

  /**
   * Sorts the corners, so either pair of opposite corners may be given.
   */
  public void setPoints(UnitPoint3D p1, UnitPoint3D p2) {
    // Both corners are read in p1's unit, so p2 may use another unit. For example, p1 = (2,0,5) m
    // and p2 = (1,3,4) m give a min of (1,0,4) and a max of (2,3,5).
    d_min = new UnitPoint3D(Math.min(p1.x(p1.getUnit()), p2.x(p1.getUnit())),
            Math.min(p1.y(p1.getUnit()), p2.y(p1.getUnit())),
            Math.min(p1.z(p1.getUnit()), p2.z(p1.getUnit())), p1.getUnit());
    d_max = new UnitPoint3D(Math.max(p1.x(p1.getUnit()), p2.x(p1.getUnit())),
            Math.max(p1.y(p1.getUnit()), p2.y(p1.getUnit())),
            Math.max(p1.z(p1.getUnit()), p2.z(p1.getUnit())), p1.getUnit());
  }

  public UnitPoint3D getMinPoint() { return d_min; }
  public UnitPoint3D getMaxPoint() { return d_max; }

  /**
   * Copies the name, color and corners of a version 16 object.
   */
  public static void fromLegacy(eltabex.legacy_2006_2.legacy.v16.AAlignedFDSObject legacy, AAlignedFDSObject obj) {
    // taskSetName only returns a task, so it has to be run for the rename to take effect now.
    obj.taskSetName(legacy.getName()).run();
    obj.setColor(legacy.getColor());
    obj.setPoints(legacy.getMinPoint(), legacy.getMaxPoint());
  }

  protected void imprint(Object o) {
    super.imprint(o);
    AAlignedFDSObject obj = (AAlignedFDSObject) o;
    setPoints(obj.d_min, obj.d_max);
  }
}
