package eltabex.domain;

import javax.vecmath.Matrix4d;

import eltabex.domain.geom.IManipulatable;
import eltabex.domain.geom.TexOrigin;
import eltabex.geom.Geometry;

import melvotra.units.UnitAABox;
import melvotra.util.Task;

/**
 * X_PLANE, Y_PLANE and Z_PLANE have the same values as IDOG.X, Y and Z.
 */
public interface IGeom extends Cloneable, INamed, IManipulatable
{
  //These constants represent the planes defined in terms of
  //a coordinate axis that is normal to it.
  public static final int X_PLANE = 0, Y_PLANE = 1, Z_PLANE = 2;

  public Object clone();
  
  /**
   * Writes into the supplied holder instead of returning new geometry.
   */
  public void getGeometry(Geometry holder);
  public UnitAABox getBounds();
  
  public Task taskTransform(Matrix4d xform);
  
  public TexOrigin getTextureOrigin();

  public boolean isVisible();
  public void setVisible(boolean visible);

  /**
   * Gives the per-axis rotation limits through IDOG.
   */
  public IDOG getDOG();
}
