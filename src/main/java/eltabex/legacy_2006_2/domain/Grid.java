/*
 * Holds a mesh's name, its min and max corner points, and the division values along x, y and z.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

/**
 * A mesh of the 2006.2 model.
 */
public class Grid implements Serializable {
  static final long serialVersionUID = 1L;
  private String d_name;
  private UnitPoint3D d_minPoint;
  private UnitPoint3D d_maxPoint;
  private UnitDouble[] d_xDivisions;
  private UnitDouble[] d_yDivisions;
  private UnitDouble[] d_zDivisions;

  public String getName() { return d_name; }
  public UnitPoint3D getMinPoint() { return d_minPoint; }
  public UnitPoint3D getMaxPoint() { return d_maxPoint; }
  /**
   * Each division getter returns the stored array itself, so writing into it changes the grid.
   */
  public UnitDouble[] getXDivisions() { return d_xDivisions; }
  public UnitDouble[] getYDivisions() { return d_yDivisions; }
  public UnitDouble[] getZDivisions() { return d_zDivisions; }
}
