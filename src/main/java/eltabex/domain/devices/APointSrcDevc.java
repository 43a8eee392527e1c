/*
 * Source device located at a single FreePointLoc, drawn as one point whose look comes from the
 * subclass's PrimProps. Every change of position goes through setLocation, which fires a change
 * event: transform builds a new location from the old one, imprint takes the location of another
 * point device, and FreeLocSaveTask handles saving for undo.
 */
package eltabex.domain.devices;

import javax.vecmath.Matrix4d;

import eltabex.domain.IDOG;
import eltabex.domain.geom.FreePointLoc;
import eltabex.geom.Geometry;
import eltabex.geom.Point;
import eltabex.geom.PrimProps;

import melvotra.units.UnitAABox;
import melvotra.util.Task;

public abstract class APointSrcDevc extends ASourceDevice implements IFreePointDevice {

    static final long serialVersionUID = 1L;

    private FreePointLoc d_location;

    public APointSrcDevc(String name, FreePointLoc loc) {
        super(name);
        d_location = loc;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when the other object is also a point source device, the superclass check
        // passes, and the locations are equal.
        return obj instanceof APointSrcDevc && super.equals(obj) && d_location.equals(((APointSrcDevc)obj).d_location);
    }

    public FreePointLoc getLocation() {
        return d_location;
    }

    public void setLocation(FreePointLoc loc) {
        d_location = loc;
        changedEvt();
    }

    protected abstract PrimProps getPrimProps();

    @Override
    public UnitAABox getBounds() {
        return d_location.getBounds();
    }

    @Override
    public void getGeometry(Geometry into) {
        // The location is read in Geometry.GEOM_LENGTH_UNIT, so the point is always given in the
        // geometry's own length unit.
        into.add(new Point(getPrimProps(), d_location.d_location.getValue(Geometry.GEOM_LENGTH_UNIT)));
    }

    @Override
    public IDOG getDOG() { return IDOG.FREE; }

    protected void transform(Matrix4d tform) {
        setLocation(d_location.transform(tform));
    }

    protected void imprintGeom(Object other) {
        // The argument must be an APointSrcDevc or the cast throws; afterwards this device holds
        // the same FreePointLoc reference as the other one.
        setLocation(((APointSrcDevc)other).d_location);
    }

    protected Task taskSaveGeometry() {
        return new FreeLocSaveTask(this);
    }
}
