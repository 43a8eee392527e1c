/*
 * Models a solid obstruction written to FDS as OBST, with three flags: thicken (default false),
 * permit hole (default true) and sawtooth (default true). Geometry, material and faces come from
 * AUnalignedFDSObject. This class copies the flags in fromLegacy and imprint, compares them in
 * equals and adds them to the property hash string and the FDS record. The flags also shape how
 * each face is rasterized.
 */
package eltabex.legacy_2006_2.domain;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import eltabex.legacy_2006_2.UnitPoint2D;
import eltabex.legacy_2006_2.domain.rasterization.BlockFragGenerator;
import eltabex.legacy_2006_2.domain.rasterization.FDSRasterization;
import eltabex.legacy_2006_2.domain.rasterization.IFDSFragGenerator;
import eltabex.legacy_2006_2.events.FDSObjectDomainEvent;
import eltabex.legacy_2006_2.io.FDSInputRecord;
import eltabex.legacy_2006_2.melvotra.gui.ADomainObject;
import eltabex.legacy_2006_2.melvotra.units.UnitDouble;

public class Wall extends AUnalignedFDSObject {
    static final long serialVersionUID = 1L;
    /**
     * Loaded once for the class from the system class path.
     */
    private static Icon ICON = new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/block16_2.gif"));
    private boolean d_thicken = false;
    private boolean d_permitHole = true;
    private boolean d_sawtooth = true;

    public Wall(Material m) {
        super(m);
    }

    public Wall(String s, Material m) {
        super(s, m);
    }

    public Wall(UnitPoint2D p1, UnitPoint2D p2, UnitDouble zMin, UnitDouble zMax, UnitDouble thickness, Material m) {
        super(p1, p2, zMin, zMax, thickness, "Obstruction", m);
    }

    public Wall(UnitPoint2D p1, UnitPoint2D p2, UnitDouble zMin, UnitDouble zMax, UnitDouble thickness, String objLabel, Material m) {
        super(p1, p2, zMin, zMax, thickness, objLabel, m);
    }

    public static Wall fromLegacy(eltabex.legacy_2006_2.legacy.v16.Wall v16) {
        Wall result = new Wall(v16.getMaterial());
        // Shared geometry and material are copied by the base helper, then the three flags are
        // copied here.
        AUnalignedFDSObject.fromLegacy(v16, result);
        result.d_permitHole = v16.permitsHole();
        result.d_sawtooth = v16.isSawtoothed();
        result.d_thicken = v16.isThickened();
        return result;
    }

    /**
     * Every face direction gets a BlockFace.
     */
    protected IFace createFace(Wall wall, byte direction, Material m) {
        return new AUnalignedFDSObject.BlockFace(wall, direction, m);
    }

    protected void imprint(Object o) {
        if (!(o instanceof Wall)) {
            return;
        }
        // Updates are paused around super.imprint and the three flag copies. resumeUpdates then
        // receives one FDSObjectDomainEvent for the whole change.
        ADomainObject.pauseUpdates(this, false);
        super.imprint(o);
        Wall stamp = (Wall) o;
        this.d_thicken = stamp.d_thicken;
        this.d_permitHole = stamp.d_permitHole;
        this.d_sawtooth = stamp.d_sawtooth;
        resumeUpdates(new FDSObjectDomainEvent(this, 5));
    }

    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        // The cast is only reached after super.equals has succeeded.
        Wall wall = (Wall) o;
        return (this.d_thicken == wall.d_thicken
                && this.d_permitHole == wall.d_permitHole
                && this.d_sawtooth == wall.d_sawtooth);
    }

    public String getPropertyHashString() {
        String base = super.getPropertyHashString();
        // Appends the flags in the order permit hole, thicken, sawtooth. The defaults give
        // "true,false,true;".
        return (base
                + this.d_permitHole + ","
                + this.d_thicken + ","
                + this.d_sawtooth + ";");
    }

    public Icon getIcon() {
        return ICON;
    }

    public boolean isSolid() {
        return true;
    }

    protected IFDSFragGenerator getFaceFragGenerator(IFace face) {
        // The anonymous props read the flags when asked, so later setter calls reach an existing
        // generator. The cell priority, however, uses permitsHole() as it stands when this method
        // runs.
        return new BlockFragGenerator(new AFDSFaceProps(face) {
            public boolean isThickened() {
                return Wall.this.isThickened();
            }

            public boolean permitsHoles() {
                return Wall.this.permitsHole();
            }

            public boolean isSawtoothed() {
                return Wall.this.isSawtoothed();
            }
        }, FDSRasterization.getCellPriority(false, true, this.permitsHole()));
    }

    public IFDSFragGenerator getInteriorFragGenerator() {
        // Null means this wall produces no interior fragments, only face fragments.
        return null;
    }

    public String getFDSType() {
        return "OBST";
    }

    protected void fillExtraRecords(FDSInputRecord rec) {
        // All three flags are written every time, even when they hold their defaults.
        rec.setValue("PERMIT_HOLE", new Boolean(d_permitHole));
        rec.setValue("SAWTOOTH", new Boolean(d_sawtooth));
        rec.setValue("THICKEN", new Boolean(d_thicken));
    }

    public boolean permitsHole() {
        return d_permitHole;
    }

    public boolean isSawtoothed() {
        return d_sawtooth;
    }

    public boolean isThickened() {
        return d_thicken;
    }

    public void setPermitsHole(boolean nu) {
        this.d_permitHole = nu;
        fireDomainEvent(new FDSObjectDomainEvent(this, 5));
    }

    public void setIsSawtoothed(boolean nuIsSawtoothed) {
        this.d_sawtooth = nuIsSawtoothed;
        fireDomainEvent(new FDSObjectDomainEvent(this, 5));
    }

    public void setIsThickened(boolean nuIsThickened) {
        this.d_thicken = nuIsThickened;
        fireDomainEvent(new FDSObjectDomainEvent(this, 5));
    }

    public String getTypeDescription() {
        return "Wall";
    }
}
