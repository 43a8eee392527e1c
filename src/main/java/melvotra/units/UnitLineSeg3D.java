/*
 * Immutable 3D line segment stored as two endpoints' doubles plus one Unit. Endpoints are produced
 * as plain Point3d, as UnitPoint3D or as a LineSeg3D, converted through the Unit's converter.
 * transform maps both endpoints with Geometry.xform, and the bounds methods feed the two converted
 * endpoints into an AABox. Endpoint order is kept: p1 and p2 are distinct in equals.
 */
package melvotra.units;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Converter;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.geom.Geometry;

import melvotra.geometry.AABox;
import melvotra.geometry.LineSeg3D;

public class UnitLineSeg3D implements Serializable, Cloneable {
    
	static final long serialVersionUID = 1L;
	public final double p1x, p1y, p1z;
    public final double p2x, p2y, p2z;
    public final Unit unit;
    
    public UnitLineSeg3D(double p1x, double p1y, double p1z,
                  double p2x, double p2y, double p2z, final Unit unit) {
        this.p1x = p1x; this.p1y = p1y; this.p1z = p1z;
        this.p2x = p2x; this.p2y = p2y; this.p2z = p2z;
        this.unit = unit;
    }
    
    public UnitLineSeg3D(Point3d p1, Point3d p2, final Unit unit) {
        this(p1.x, p1.y, p1.z,
             p2.x, p2.y, p2.z,
             unit);
    }
    
    /**
     * p2 is converted into p1's unit, so the segment takes p1's unit.
     */
    public UnitLineSeg3D(final UnitPoint3D p1, final UnitPoint3D p2) {
        this(p1.getPoint3dValue(p1.getUnit()),
             p2.getPoint3dValue(p1.getUnit()),
             p1.getUnit());
    }
    
    public UnitLineSeg3D(final LineSeg3D s, final Unit unit) {
        this(s.p1x, s.p1y, s.p1z,
             s.p2x, s.p2y, s.p2z,
             unit);
    }

    /**
     * The result's unit is that of the transformed first endpoint.
     */
    public UnitLineSeg3D transform(final Matrix4d tx) {
        final UnitPoint3D p1 = Geometry.xform(tx, getP1());
        final UnitPoint3D p2 = Geometry.xform(tx, getP2());
        return new UnitLineSeg3D(p1, p2);
    }
    
    /**
     * Get value in requested unit. A new point is returned on each call.
     */
    public Point3d getP1(Unit u) {
        final Converter c = this.unit.getConverterTo(u);
        return new Point3d(
                c.convert(this.p1x),
                c.convert(this.p1y),
                c.convert(this.p1z));
    }
    
    public Point3d getP2(Unit u) {
        final Converter c = this.unit.getConverterTo(u);
        return new Point3d(
                c.convert(this.p2x),
                c.convert(this.p2y),
                c.convert(this.p2z));
    }
    
    public UnitPoint3D getP1() {
        return new UnitPoint3D(
                this.p1x,
                this.p1y,
                this.p1z,
                this.unit);
    }
    
    public UnitPoint3D getP2() {
        return new UnitPoint3D(
                this.p2x,
                this.p2y,
                this.p2z, 
                this.unit);
    }
    
    public LineSeg3D getValue(Unit u) {
        final Converter c = this.unit.getConverterTo(u);
        return new LineSeg3D(
                c.convert(this.p1x),
                c.convert(this.p1y),
                c.convert(this.p1z),
                c.convert(this.p2x),
                c.convert(this.p2y),
                c.convert(this.p2z));
    }

    @Override
    public Object clone() {
        try {
            return (UnitLineSeg3D)super.clone();
        }
        catch (CloneNotSupportedException e) {
            assert(false); 
            return null;
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UnitLineSeg3D))
            return false;

        UnitLineSeg3D that = (UnitLineSeg3D)obj;
        // Endpoints are compared in order, so a segment and its reverse are not equal, although
        // the additive hashCode gives them the same hash.
        return this.getP1().equals(that.getP1())
             && this.getP2().equals(that.getP2());
    }


    @Override
    public int hashCode() {
        return -2089245877 + getP1().hashCode() + getP2().hashCode();
    }
    
    /**
     * Bounds are always computed and returned in metres, whatever unit this segment uses.
     */
    public UnitAABox getBounds() {
        AABox bounds = new AABox();
        getBounds(bounds, SI.METER);
        return new UnitAABox(bounds, SI.METER);
    }
    
    /**
     * Both endpoints are converted to requestedUnit and passed to result.add; result is changed
     * only through that call.
     */
    public void getBounds(final AABox result, Unit requestedUnit) {
        result.add(getP1(requestedUnit), getP2(requestedUnit));
    }
    
}
