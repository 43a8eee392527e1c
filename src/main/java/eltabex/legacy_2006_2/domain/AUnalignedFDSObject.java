/*
 * Wall-like block given in plan by a start and an end point, a thickness, and a bottom and top
 * height. Its six BlockFace faces remember their owner and their index. The bounding corners are
 * computed anew on each call, in metres, so a diagonal wall yields an axis-aligned box around its
 * segment. The legacy copy and imprint assign the shape fields directly, so both objects then
 * share the same UnitDouble and UnitPoint2D instances.
 */
package eltabex.legacy_2006_2.domain;

import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.UnitPoint2D;
import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * A block drawn in plan from a start to an end point, with a thickness, standing from bottom to
 * top.
 */
public abstract class AUnalignedFDSObject extends AbstractFDSObject {
  static final long serialVersionUID = 1L;
  private UnitPoint2D d_start;
  private UnitPoint2D d_end;
  private UnitDouble d_bottom;
  private UnitDouble d_top;
  private UnitDouble d_thickness;

  public AUnalignedFDSObject(Material m) {
    this("Obstruction", m);
  }

  public AUnalignedFDSObject(String name, Material m) {
    this(new UnitPoint2D(new UnitDouble(0, SI.METER), new UnitDouble(0, SI.METER)),
         new UnitPoint2D(new UnitDouble(0, SI.METER), new UnitDouble(0, SI.METER)),
         new UnitDouble(0, SI.METER), new UnitDouble(0, SI.METER), new UnitDouble(0, SI.METER), name, m);
  }

  public AUnalignedFDSObject(UnitPoint2D p1, UnitPoint2D p2, UnitDouble zMin, UnitDouble zMax,
          UnitDouble thickness, String label, Material m) {
    // The superclass constructor calls the overridden newFace before the shape fields below are
    // assigned. BlockFace only stores the owner reference, so those unset fields are not read at
    // that point.
    super(label, m, 6);
    d_start = p1;
    d_end = p2;
    d_bottom = zMin;
    d_top = zMax;
    d_thickness = thickness;
  }

  /**
   * A face of the block; direction is the face index.
   */
  public static class BlockFace extends AbstractFDSObject.Face {
    static final long serialVersionUID = 1L;
    private final AUnalignedFDSObject d_owner;
    private final byte d_direction;

    public BlockFace(AUnalignedFDSObject owner, byte direction, Material m) {
      super(m);
      d_owner = owner;
      d_direction = direction;
    }
  }

  /**
   * Face indices 0 to 5 fit in a byte.
   */
  protected IFace newFace(int idx, Material mat) { return new BlockFace(this, (byte) idx, mat); }

  public UnitPoint2D getStartPoint() { return d_start; }
  public UnitPoint2D getEndPoint() { return d_end; }
  public UnitDouble getBottom() { return d_bottom; }
  public UnitDouble getTop() { return d_top; }
  public UnitDouble getThickness() { return d_thickness; }

  /**
   * Corner of the plan rectangle widened by half the thickness on every side.
   */
  private UnitPoint3D corner(boolean max) {
    // The sign pushes each corner outward: minus for the min corner and plus for the max corner.
    double s = max ? 1 : -1;
    double half = d_thickness.getValue(SI.METER) / 2;
    double x = max ? Math.max(d_start.x.getValue(SI.METER), d_end.x.getValue(SI.METER))
                   : Math.min(d_start.x.getValue(SI.METER), d_end.x.getValue(SI.METER));
    double y = max ? Math.max(d_start.y.getValue(SI.METER), d_end.y.getValue(SI.METER))
                   : Math.min(d_start.y.getValue(SI.METER), d_end.y.getValue(SI.METER));
    // For example, a start of (0,0), an end of (4,2), a thickness of 0.2 m, a bottom of 0 and a
    // top of 3 give a min of (-0.1,-0.1,0) and a max of (4.1,2.1,3).
    return new UnitPoint3D(x + s * half, y + s * half,
            (max ? d_top : d_bottom).getValue(SI.METER), SI.METER);
  }

  public UnitPoint3D getMinPoint() { return corner(false); }
  public UnitPoint3D getMaxPoint() { return corner(true); }

  /**
   * Copies the name, color and shape of a version 16 wall.
   */
  public static void fromLegacy(eltabex.legacy_2006_2.legacy.v16.Wall legacy, AUnalignedFDSObject obj) {
    obj.taskSetName(legacy.getName()).run();
    obj.setColor(legacy.getColor());
    // The legacy object's own instances are stored, not copies.
    obj.d_start = legacy.getStartPoint();
    obj.d_end = legacy.getEndPoint();
    obj.d_bottom = legacy.getBottom();
    obj.d_top = legacy.getTop();
    obj.d_thickness = legacy.getThickness();
  }

  protected void imprint(Object o) {
    super.imprint(o);
    AUnalignedFDSObject obj = (AUnalignedFDSObject) o;
    d_start = obj.d_start;
    d_end = obj.d_end;
    d_bottom = obj.d_bottom;
    d_top = obj.d_top;
    d_thickness = obj.d_thickness;
  }
}
