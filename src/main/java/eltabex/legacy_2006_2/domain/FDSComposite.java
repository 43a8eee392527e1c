/*
 * Groups scene objects in an ordered child list and derives its extent and geometry from them. Min
 * and max corners come from the children's corners, and getGeometry passes the same Geometry to
 * each child in list order.
 */
package eltabex.legacy_2006_2.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import eltabex.legacy_2006_2.UnitPoint3D;

/**
 * A group of scene objects; the model's objects hang under one root group.
 */
public class FDSComposite extends AbstractFDSObject {
  static final long serialVersionUID = 1L;
  private final List<FDSObject> d_children = new ArrayList<FDSObject>();

  public FDSComposite(String name) {
    super(name, null, 0);
  }

  public int size() { return d_children.size(); }
  public FDSObject get(Integer idx) { return d_children.get(idx.intValue()); }
  public boolean contains(FDSObject obj) { return d_children.contains(obj); }
  /**
   * Returns the stored list itself, so adding or removing through it changes the group.
   */
  public Collection<FDSObject> toCollection() { return d_children; }

  private UnitPoint3D bound(boolean max) {
    List<UnitPoint3D> pts = new ArrayList<UnitPoint3D>();
    for (FDSObject obj : d_children) {
      UnitPoint3D p = max ? obj.getMaxPoint() : obj.getMinPoint();
      if (p != null) { pts.add(p); }
    }
    // No children, or children whose corners are all null, give an empty array and so a null
    // corner. Otherwise the first collected point's unit is used. For example, max corners (1,2,3)
    // and (4,0,5) give (4,2,5).
    return FDSConvexPoly.bound(pts.toArray(new UnitPoint3D[0]), max);
  }

  public UnitPoint3D getMinPoint() { return bound(false); }
  public UnitPoint3D getMaxPoint() { return bound(true); }

  /** A group is drawn through its members. */
  public void getGeometry(eltabex.legacy_2006_2.geom.Geometry geom) {
    for (FDSObject obj : d_children) { obj.getGeometry(geom); }
  }
}
