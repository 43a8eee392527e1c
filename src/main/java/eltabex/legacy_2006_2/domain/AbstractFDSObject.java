/*
 * Base of the 2006.2 scene objects, holding name, color, visibility, selection, parent, and an
 * array of faces that each carry a Material. Subclasses supply the corners through getMinPoint and
 * getMaxPoint, which feed getGeometry and getPropertyHashString, and may supply their own face
 * type through newFace. Equality and hashing rest on the property string. The dependency methods
 * find a Material on the faces by reference and swap it.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.io.Serializable;
import java.util.Set;

import javax.swing.Icon;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.dependencies.IDependedOn;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.geom.Prism;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.util.Task;

/**
 * Common state of the 2006.2 scene objects: name, color, visibility, parent and one surface per
 * face. These objects are only read and converted; moving, mirroring, scaling and rotating them
 * is not supported.
 */
public abstract class AbstractFDSObject extends ActivatableObject implements FDSObject {
  static final long serialVersionUID = 1L;
  private String d_name;
  private Color d_color;
  private boolean d_visible = true;
  /**
   * Transient, so selection is not saved and comes back false after deserialization.
   */
  private transient boolean d_selected;
  private FDSComposite d_parent;
  private IFace[] d_faces;

  protected AbstractFDSObject(String name, Material mat, int numFaces) {
    d_name = name;
    // A null surface leaves the color null, and every face then holds null as well.
    d_color = mat != null ? mat.getColor() : null;
    d_faces = new IFace[numFaces];
    // newFace is called from the constructor, so a subclass override runs before the subclass's
    // own fields are set.
    for (int i = 0; i < numFaces; i++) { d_faces[i] = newFace(i, mat); }
  }

  /**
   * A face of the object; subclasses may give their own kind.
   */
  protected IFace newFace(int idx, Material mat) { return new Face(mat); }

  public static class Face implements IFace, Serializable {
    static final long serialVersionUID = 1L;
    private Material d_mat;

    public Face(Material mat) { d_mat = mat; }

    public Material getMaterial() { return d_mat; }
    public void setMaterial(Material mat) { d_mat = mat; }
  }

  /**
   * The copy gets faces of its own, with the same surfaces.
   */
  public Object clone() {
    AbstractFDSObject copy = (AbstractFDSObject) super.clone();
    // super.clone copies fields shallowly; without a new array, both objects would share their
    // faces and a setMaterial on one would change the other.
    copy.d_faces = new IFace[d_faces.length];
    // copy.newFace is used so that the faces keep the subclass's kind; for a block, each BlockFace
    // then names the copy as its owner.
    for (int i = 0; i < d_faces.length; i++) { copy.d_faces[i] = copy.newFace(i, getMaterial(i)); }
    return copy;
  }

  public String getName() { return d_name; }

  public Task taskSetName(String name) {
    return new ASetNameTask(name) {
      // Sets this object's field, not the task's, and only when run is called.
      public void setName(String nu) { d_name = nu; }
    };
  }

  public Color getColor() { return d_color; }
  public void setColor(Color color) { d_color = color; }

  public int getNumFaces() { return d_faces.length; }
  public IFace getFace(int idx) { return d_faces[idx]; }
  public Material getMaterial(int idx) { return d_faces[idx].getMaterial(); }
  public void setMaterial(int idx, Material mat) { d_faces[idx].setMaterial(mat); }

  public void setMaterial(Material mat) {
    for (int i = 0; i < getNumFaces(); i++) { setMaterial(i, mat); }
  }

  /** The surface of every face, or null when they differ. */
  public Material getMaterial() {
    // The face count check guards getMaterial(0); with no faces, isUniformMaterial returns true
    // and this returns null.
    return isUniformMaterial() && getNumFaces() > 0 ? getMaterial(0) : null;
  }

  public boolean isUniformMaterial() {
    for (int i = 1; i < getNumFaces(); i++) {
      // Surfaces are compared by reference, so two distinct but equal Material objects count as
      // different.
      if (getMaterial(i) != getMaterial(0)) { return false; }
    }
    return true;
  }

  /** Adds the bounding box. */
  public void getGeometry(Geometry geom) {
    // The corners are converted to the geometry length unit, and the prism is their box, so an
    // unaligned block is drawn as its axis-aligned hull.
    Prism p = new Prism(getMinPoint().getValue(Geometry.GEOM_LENGTH_UNIT),
            getMaxPoint().getValue(Geometry.GEOM_LENGTH_UNIT));
    p.setColor(getColor());
    geom.addPrism(p);
  }

  public Task taskTranslateObject(UnitPoint3D distance) { throw new UnsupportedOperationException(); }
  public Task taskMirrorObject(int plane, UnitDouble offset) { throw new UnsupportedOperationException(); }
  public Task taskScaleObject(UnitPoint3D origin, Tuple3d scaleFactor) { throw new UnsupportedOperationException(); }
  public Task taskRotateObject(UnitPoint3D anchor, Vector3d axis, UnitDouble radians) { throw new UnsupportedOperationException(); }

  public boolean isRasterizable() { return false; }
  public IFDSFragGenerator getInteriorFragGenerator() { return null; }
  public boolean isSolid() { return false; }

  public FDSComposite getParent() { return d_parent; }
  public void setParent(FDSComposite parent) { d_parent = parent; }

  /** Legacy objects are not shown in the tree. */
  public Icon getIcon() { return null; }

  public void setSelected(boolean s) { d_selected = s; }
  public boolean isSelected() { return d_selected; }
  public void setVisible(boolean v) { d_visible = v; }
  public boolean isVisible() { return d_visible; }

  /**
   * Takes the name, color, visibility and surfaces of o, an object of the same kind.
   */
  protected void imprint(Object o) {
    AbstractFDSObject obj = (AbstractFDSObject) o;
    d_name = obj.d_name;
    d_color = obj.d_color;
    d_visible = obj.d_visible;
    for (int i = 0; i < getNumFaces(); i++) { setMaterial(i, obj.getMaterial(i)); }
  }

  public boolean equals(Object o) {
    // super.equals compares the heat detector flags and event lists and returns false for null
    // before getClass is reached. The class test keeps objects of different kinds unequal even
    // when their property strings match.
    if (!super.equals(o) || o.getClass() != getClass()) { return false; }
    return getPropertyHashString().equals(((AbstractFDSObject) o).getPropertyHashString());
  }

  /**
   * Built from the same string as equals, so equal objects hash alike; the events do not enter the
   * hash.
   */
  public int hashCode() { return getPropertyHashString().hashCode(); }

  /**
   * Name, color, bounds and surfaces, e.g. "NAME=Wall;COLOR=...;MIN=(0,0,0);MAX=(1,1,1);MATL=INERT,INERT;".
   */
  public String getPropertyHashString() {
    StringBuilder sb = new StringBuilder("NAME=" + d_name + ";COLOR=" + d_color + ";");
    // A null min corner skips both bounds; the max corner is read only when a min corner exists.
    if (getMinPoint() != null) {
      sb.append("MIN=" + getMinPoint().getValue(Geometry.GEOM_LENGTH_UNIT)
              + ";MAX=" + getMaxPoint().getValue(Geometry.GEOM_LENGTH_UNIT) + ";");
    }
    sb.append("MATL=");
    for (int i = 0; i < getNumFaces(); i++) {
      // A face with no surface adds an empty entry, so two such faces give "MATL=,,;".
      sb.append(getMaterial(i) != null ? getMaterial(i).getName() : "").append(',');
    }
    return sb.append(';').toString();
  }

  public boolean dependsOnObject(IDependedOn dep) {
    for (int i = 0; i < getNumFaces(); i++) {
      // Identity test, matching how swap finds faces to change.
      if (getMaterial(i) == dep) { return true; }
    }
    return false;
  }

  public void getObjectsDependedOn(Set<IDependedOn> deps, Class<IDependedOn> type) {
    // Surfaces are added only when the requested type is Material or a supertype of it; a surface
    // shared by several faces appears once in the set.
    if (type.isAssignableFrom(Material.class)) {
      for (int i = 0; i < getNumFaces(); i++) {
        if (getMaterial(i) != null) { deps.add(getMaterial(i)); }
      }
    }
  }

  public Task taskUpdateAfterDependedOnChanged(IDependedOn dep, Object param) { return null; }

  /** Puts the new surface on every face that has the old one. */
  public Task taskUpdateAfterDependedOnReplaced(final IDependedOn oldDep, final IDependedOn newDep) {
    return new Task() {
      public void run() { swap(oldDep, newDep); }
    };
  }

  private void swap(IDependedOn from, IDependedOn to) {
    for (int i = 0; i < getNumFaces(); i++) {
      // The replacement is cast to Material, and faces holding any other surface are left
      // unchanged.
      if (getMaterial(i) == from) { setMaterial(i, (Material) to); }
    }
  }

  /** Surfaces are held by reference, so a rename needs no change. */
  public Task taskUpdateBeforeDependedOnRenamed(IDependedOn dep, String newName) { return null; }
}
