/*
 * An axis-aligned obstruction block written as an FDS "OBST" record. It carries three flags,
 * permit-hole, sawtooth and thicken, which are emitted as PERMIT_HOLE, SAWTOOTH and THICKEN.
 * Position, material and name are handled by AAlignedFDSObject, while this class adds the flags to
 * imprint, equality, the property hash string and legacy import. Each flag setter fires an
 * FDSObjectDomainEvent with code 5.
 */
package eltabex.legacy_2006_2.domain;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jscience.physics.units.SI;

import eltabex.legacy_2006_2.UnitPoint3D;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.events.FDSObjectDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;

public final class AlignedBlock extends AAlignedFDSObject {
  static final long serialVersionUID = 1L;
  /**
   * New blocks start with thicken off and both hole permission and sawtooth on.
   */
  private boolean d_thicken = false;
  private boolean d_permitHole = true;
  private boolean d_sawtooth = true;

  private static Icon ICON = new ImageIcon(
          ClassLoader.getSystemResource("eltabex/icons/cube16.png"));

  public AlignedBlock(Material mat) {
    // Both corners sit at the origin in meters, so the block is degenerate until it is moved, and
    // it is named "Obstruction".
    this(new UnitPoint3D(0, 0, 0, SI.METER), new UnitPoint3D(0, 0, 0, SI.METER), mat);
  }

  public AlignedBlock(String name, Material mat) {
    super(name, mat);
  }

  public AlignedBlock(UnitPoint3D p1, UnitPoint3D p2, Material mat) {
    this(p1, p2, "Obstruction", mat);
  }

  public AlignedBlock(UnitPoint3D p1, UnitPoint3D p2, String name, Material mat) {
    super(p1, p2, name, mat);
  }

  public AlignedBlock(UnitPoint3D p1, UnitPoint3D p2, String name,
          Color color, Material mat) {
    super(p1, p2, name, color, mat);
  }

  public static AlignedBlock fromLegacy(
          eltabex.legacy_2006_2.legacy.v16.AlignedBlock legacy) {
    AlignedBlock block = new AlignedBlock(legacy.getMaterial());

    // Shared aligned-object state is copied first; the flags are then set on the fields directly,
    // so no domain events fire during import.
    AAlignedFDSObject.fromLegacy(legacy, block);
    block.d_permitHole = legacy.permitsHole();
    block.d_sawtooth = legacy.isSawtoothed();
    block.d_thicken = legacy.isThickened();

    return block;
  }

  protected void imprint(Object o) {
    // Other types are ignored, so nothing is paused or copied for them.
    if (!(o instanceof AlignedBlock)) { return; }

    ADomainObject.pauseUpdates(this, false);

    super.imprint(o);
    AlignedBlock block = (AlignedBlock) o;

    d_thicken = block.d_thicken;
    d_permitHole = block.d_permitHole;
    d_sawtooth = block.d_sawtooth;

    // The superclass copy and the flag copies run between pauseUpdates and resumeUpdates, which is
    // handed a single event with code 5.
    ADomainObject.resumeUpdates(this, new FDSObjectDomainEvent(this, 5));
  }

  public boolean equals(Object o) {
    if (super.equals(o) && (o instanceof AlignedBlock)) {
      AlignedBlock block = (AlignedBlock) o;

      // Blocks with equal superclass state but any differing flag are unequal.
      return d_thicken == block.d_thicken &&
              d_permitHole == block.d_permitHole &&
              d_sawtooth == block.d_sawtooth;
    } else {
      return false;
    }
  }

  public String getPropertyHashString() {
    String str = super.getPropertyHashString();
    // Flags are appended in the order permitHole, thicken, sawtooth, unlike the record order; with
    // the defaults this adds "true,false,true;".
    return str + d_permitHole + "," + d_thicken + "," + d_sawtooth + ";";
  }

  public boolean isRasterizable() { return false; }
  public String getFDSType() { return "OBST"; }
  protected void fillExtraRecords(FDSInputRecord rec) {
    rec.setValue("PERMIT_HOLE", new Boolean(d_permitHole));
    rec.setValue("SAWTOOTH", new Boolean(d_sawtooth));
    rec.setValue("THICKEN", new Boolean(d_thicken));
  }

  public Icon getIcon() { return ICON; }
  public boolean permitsHole() { return d_permitHole; }
  public boolean isSawtoothed() { return d_sawtooth; }
  public boolean isThickened() { return d_thicken; }
  public void setPermitsHole(boolean b) {
    d_permitHole = b;
    ADomainObject.fireDomainEvent(this, new FDSObjectDomainEvent(this, 5));
  }

  public void setIsSawtoothed(boolean b) {
    d_sawtooth = b;
    ADomainObject.fireDomainEvent(this, new FDSObjectDomainEvent(this, 5));
  }

  public void setIsThickened(boolean b) {
    d_thicken = b;
    ADomainObject.fireDomainEvent(this, new FDSObjectDomainEvent(this, 5));
  }

  public String getTypeDescription() { return "Aligned Block"; }
  public boolean isSolid() { return true; }
  public IFDSFragGenerator getInteriorFragGenerator() { return null; }
}
