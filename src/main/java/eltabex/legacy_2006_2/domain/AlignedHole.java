/*
 * An axis-aligned hole written as an FDS "HOLE" record; it carries no material and draws as a
 * translucent prism. Every colour passed to setColor has its alpha forced to 40 percent, and with
 * no colour the geometry uses a translucent gray. Face rotation and mirroring do nothing, and
 * material setters and records are ignored. Each dependency hook returns early for Material, so a
 * hole never depends on one, while other depended-on objects go to AAlignedFDSObject.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Color;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.dependencies.IDependedOn;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.events.FDSObjectDomainEvent;
import eltabex.legacy_2006_2.geom.Geometry;
import eltabex.legacy_2006_2.geom.Prism;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;
import eltabex.legacy_2006_2.melvotra.util.Task;

public final class AlignedHole extends AAlignedFDSObject {
  static final long serialVersionUID = 1L;
  /**
   * Opacity for every hole colour: (int) (255 * 0.4) gives an alpha of 102.
   */
  private static final double ALPHA = 2d/5;
  private static Icon ICON = new ImageIcon(
          ClassLoader.getSystemResource("eltabex/icons/hole16.gif"));
  public static final Color DEF_COLOR = new Color(Color.GRAY.getRed(),
          Color.GRAY.getGreen(), Color.GRAY.getBlue(), (int) (255*ALPHA));

  public AlignedHole() {
    this(new UnitPoint3D(0, 0, 0, SI.METER), new UnitPoint3D(0, 0, 0, SI.METER));
  }

  public AlignedHole(UnitPoint3D p1, UnitPoint3D p2) {
    this(p1, p2, "Hole");
  }

  public AlignedHole(UnitPoint3D p1, UnitPoint3D p2, String name) {
    // The superclass is given a null material, and setColor(null) leaves the hole with no colour,
    // so getGeometry draws it in DEF_COLOR.
    super(p1, p2, name, null);
    setColor(null);
  }

  public static AlignedHole fromLegacy(
          eltabex.legacy_2006_2.legacy.v16.AlignedHole legacy) {
    AlignedHole hole = new AlignedHole();

    AAlignedFDSObject.fromLegacy(legacy, hole);
    return hole;
  }

  /**
   * Rotating or mirroring a hole does nothing to its faces.
   */
  protected void rotateFaces(Vector3d axis, UnitDouble angle) {}
  protected void mirrorFaces(int plane, UnitDouble dist) {}

  public void imprint(Object o) {
    if (!(o instanceof AlignedHole)) { return; }

    ADomainObject.pauseUpdates(this, false);
    super.imprint(o);

    // Copying goes through the overridden setColor, so the alpha is reset to 102 whatever the
    // source colour holds.
    setColor(((FDSObject) o).getColor());

    ADomainObject.resumeUpdates(this,
            new FDSObjectDomainEvent(this, 5));
  }

  public boolean equals(Object o) {
    if (!(o instanceof AlignedHole)) {
      return false;
    } else if (!super.equals(o)) {
      return false;
    } else  {
      return true;
    }
  }

  public void setColor(Color color) {
    if (color != null) {
      // For example, opaque red (255,0,0,255) is stored as (255,0,0,102).
      super.setColor(new Color(color.getRed(), color.getGreen(),
              color.getBlue(), (int) (255*ALPHA)));
    } else {
      super.setColor(null);
    }
  }

  public boolean isRasterizable() { return false; }
  public String getFDSType() { return "HOLE"; }
  protected void fillExtraRecords(FDSInputRecord rec) {}

  protected void fillMaterialRecords(FDSInputRecord rec) {}
  public void setMaterial(int faceIdx, Material mat) {}
  public Material getMaterial(int faceIdx) { return null; }
  public Icon getIcon() { return ICON; }
  public void getGeometry(Geometry geom) {
    // Spans from the min to the max corner in Geometry.GEOM_LENGTH_UNIT.
    Prism p = new Prism(getMinPoint().getValue(Geometry.GEOM_LENGTH_UNIT),
            getMaxPoint().getValue(Geometry.GEOM_LENGTH_UNIT));

    if (getColor() != null) {
      p.setColor(getColor());
    } else {
      p.setColor(DEF_COLOR);
    }

    geom.addPrism(p);
  }

  public String getTypeDescription() { return "Hole"; }

  public boolean dependsOnObject(IDependedOn dep) {
    // Materials are excluded because a hole has none; other dependencies keep the superclass
    // behaviour, as in the four hooks below.
    if (dep instanceof Material) {
      return false;
    } else {
      return super.dependsOnObject(dep);
    }
  }

  public void getObjectsDependedOn(Set<IDependedOn> deps, Class<IDependedOn> c) {
    // Returns nothing when the requested type is Material or any of its subtypes.
    if (Material.class.isAssignableFrom(c)) {
      return;
    } else {
      super.getObjectsDependedOn(deps, c);
    }
  }

  public Task taskUpdateAfterDependedOnChanged(IDependedOn dep, Object param) {
    if (dep instanceof Material) {
      return null;
    } else {
      return super.taskUpdateAfterDependedOnChanged(dep, param);
    }
  }

  public Task taskUpdateAfterDependedOnReplaced(IDependedOn oldDep, IDependedOn newDep) {
    if (oldDep instanceof Material) {
      return null;
    } else {
      return super.taskUpdateAfterDependedOnReplaced(oldDep, newDep);
    }
  }

  public Task taskUpdateBeforeDependedOnRenamed(IDependedOn dep, String newName) {
    if (dep instanceof Material) {
      return null;
    } else {
      return super.taskUpdateBeforeDependedOnRenamed(dep, newName);
    }
  }

  public boolean isSolid() { return true; }

  public IFDSFragGenerator getInteriorFragGenerator() { return null; }
}
