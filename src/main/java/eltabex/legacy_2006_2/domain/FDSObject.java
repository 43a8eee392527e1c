/*
 * Contract for every object placed in an FDS scene, combining activation, keying, manipulation,
 * rendering, dependency and pyro-object roles from its super-interfaces. Geometry is added into a
 * Geometry passed in by the caller. Moving, mirroring, scaling, rotating and renaming are
 * requested through methods that return a Task. Material can be read or set for the whole object
 * or per face index, and each object can have an FDSComposite parent.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Color;

import javax.swing.Icon;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.dependencies.IDependent;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.util.Keyable;
import eltabex.legacy_2006_2.melvotra.util.Task;

public interface FDSObject extends Activatable,
                                   Keyable,
                                   IManipulatable,
                                   IFDSRenderable,
                                   IDependent,
                                   IPyroObject {

  /**
   * Codes for an axis plane, as taken by int plane parameters such as the one in taskMirrorObject.
   */
  public static final int X_PLANE = 0;
  public static final int Y_PLANE = 1;
  public static final int Z_PLANE = 2;

  /**
   * Adds the geometry of this to the structure specified by geom.
   */
  public void getGeometry(Geometry geom);

  public UnitPoint3D getMinPoint();
  public UnitPoint3D getMaxPoint();

  public Task taskTranslateObject(UnitPoint3D distance);
  public Task taskMirrorObject(int plane, UnitDouble offset);
  public Task taskScaleObject(UnitPoint3D origin, Tuple3d scaleFactor);
  public Task taskRotateObject(UnitPoint3D anchor,
                               Vector3d axis, UnitDouble radians);

  public String getName();
  public Task taskSetName(String name);

  public Color getColor();

  /** Updates all faces */
  public void setColor(Color color);

  public void setMaterial(Material mat);

  /** Returns the material this would use if it were uniformly material */
  public Material getMaterial();

  public int getNumFaces();
  public IFace getFace(int faceIdx);
  /**
   * Implementations may ignore these: AlignedHole discards the set and returns null from the get.
   */
  public void setMaterial(int faceIdx, Material mat);
  public Material getMaterial(int faceIdx);

  public boolean isUniformMaterial();

  /**
   * AlignedBlock and AlignedHole both answer false here and return a null interior generator.
   */
  public boolean isRasterizable();
  public IFDSFragGenerator getInteriorFragGenerator();

  public boolean isSolid();

  public FDSComposite getParent();
  public void setParent(FDSComposite parent);

  public Icon getIcon();

  public void setSelected(boolean s);
  public boolean isSelected();

  public void setVisible(boolean s);
  public boolean isVisible();

}
