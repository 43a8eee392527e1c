/*
 * Immutable axis-aligned box stored as six double bounds plus the Unit they are measured in.
 * Constructors take plain coordinates, vecmath points, unit points or an AABox. Accessors convert
 * the bounds to any requested unit through the Unit's converter. add converts the other box into
 * this box's unit and takes per-axis min and max. transform pushes all eight corners through
 * Geometry.xform and unions them with add. The no-argument constructor builds an inverted box, so
 * the first add yields the other box's bounds.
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

public class UnitAABox implements Serializable, Cloneable {
    
	static final long serialVersionUID = 1L;
	public final double minx, miny, minz;
    public final double maxx, maxy, maxz;
    public final Unit unit;
    
    
    /**
     * Min bounds start at +MAX_VALUE and max bounds at -MAX_VALUE, so isValid is false and
     * Math.min/Math.max in add pick the other box's values.
     */
    public UnitAABox() {
        this(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE,
             -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, SI.METER);
    }
    
    public UnitAABox(final UnitAABox b) {
        this(b.minx, b.miny, b.minz, b.maxx, b.maxy, b.maxz, b.unit);
    }
    
    public UnitAABox(Point3d min, Point3d max, final Unit unit) {
        this(min.x, min.y, min.z, 
             max.x, max.y, max.z, unit);
    }
    
    public UnitAABox(double minx, double miny, double minz,
              double maxx, double maxy, double maxz, final Unit unit) {
        this.minx = minx; this.miny = miny; this.minz = minz;
        this.maxx = maxx; this.maxy = maxy; this.maxz = maxz;
        this.unit = unit;
    }
    
    /**
     * Both corners are read in min's unit, so max is converted and the box takes min's unit.
     */
    public UnitAABox(final UnitPoint3D min, final UnitPoint3D max) {
       this(min.getPoint3dValue(min.getUnit()),
            max.getPoint3dValue(min.getUnit()),
            min.getUnit()
            );
    }
    
    public UnitAABox(final AABox box, Unit unit) {
        this(box.getMin(), box.getMax(), unit);
    }
    
    /**
     * A single-point box (min equal to max) counts as valid; the default inverted box does not.
     */
    public boolean isValid() {
        return this.minx <= this.maxx && this.miny <= this.maxy && this.minz <= this.maxz;
    }
    
    public UnitAABox add(final UnitAABox b) {
        // The locals declared below shadow the field names, so this box's own bounds are read
        // first into this-prefixed locals.
        final double thisMinx = this.minx;
        final double thisMaxx = this.maxx;
        final double thisMiny = this.miny;
        final double thisMaxy = this.maxy;
        final double thisMinz = this.minz;
        final double thisMaxz = this.maxz;
        
        // Translate input into our units
       final double minx = UnitDouble.convert(b.minx, b.unit, this.unit);
       // UnitDouble.convert throws ConversionException if b's unit is not compatible with this
       // one.
       final double miny = UnitDouble.convert(b.miny, b.unit, this.unit);
       final double minz = UnitDouble.convert(b.minz, b.unit, this.unit);
       
       final double maxx = UnitDouble.convert(b.maxx, b.unit, this.unit);
       final double maxy = UnitDouble.convert(b.maxy, b.unit, this.unit);
       final double maxz = UnitDouble.convert(b.maxz, b.unit, this.unit);
        
        // The result keeps this box's unit, whatever unit b was in.
        return new UnitAABox(
                Math.min(thisMinx, minx),
                Math.min(thisMiny, miny),
                Math.min(thisMinz, minz),
                Math.max(thisMaxx, maxx),
                Math.max(thisMaxy, maxy),
                Math.max(thisMaxz, maxz),
                this.unit
                );
    }
    
    /**
     * Midpoint per axis in this unit; on the default inverted box, (MAX_VALUE + -MAX_VALUE) * 0.5
     * gives 0.
     */
    public UnitPoint3D getCenter() {

        return new UnitPoint3D(
        (this.minx + this.maxx) * 0.5,
        (this.miny + this.maxy) * 0.5,
        (this.minz + this.maxz) * 0.5,
        this.unit
        );
    }
    
    /**
     * Get value in requested unit. A new point is returned on each call.
     */
    public Point3d getMin(Unit u) {
        final Converter c = this.unit.getConverterTo(u);
        return new Point3d(
                c.convert(this.minx),
                c.convert(this.miny),
                c.convert(this.minz));
    }
    
    public Point3d getMax(Unit u) {
        final Converter c = this.unit.getConverterTo(u);
        return new Point3d(
                c.convert(this.maxx),
                c.convert(this.maxy),
                c.convert(this.maxz));
    }
    
    public UnitPoint3D getMin() {
        return new UnitPoint3D(
                this.minx,
                this.miny,
                this.minz,
                this.unit);
    }
    
    public UnitPoint3D getMax() {
        return new UnitPoint3D(
                this.maxx,
                this.maxy,
                this.maxz, 
                this.unit);
    }
    
    public AABox getValue(Unit u) {
        final Converter c = this.unit.getConverterTo(u);
        return new AABox(
                c.convert(this.minx),
                c.convert(this.miny),
                c.convert(this.minz),
                c.convert(this.maxx),
                c.convert(this.maxy),
                c.convert(this.maxz));
    }
    
    /**
     * Create a new UnitAABox by transforming this one.
     * @return    The transformed box.
     */
    public UnitAABox transform(final Matrix4d tx) {
    
        // All eight corners are transformed, and the result is the box that bounds them.
        UnitAABox result = null;
        // Bits 0, 1 and 2 of i pick max over min for x, y and z; for example, i = 5 (binary 101)
        // gives the corner (maxx, miny, maxz).
        for (int i = 0; i < 8; i++) {
            UnitPoint3D c = Geometry.xform(tx, new UnitPoint3D(
                    (i & 1) == 0 ? this.minx : this.maxx,
                    (i & 2) == 0 ? this.miny : this.maxy,
                    (i & 4) == 0 ? this.minz : this.maxz,
                    this.unit));
            // Each transformed corner becomes a zero-size box so that add can merge it.
            UnitAABox corner = new UnitAABox(c, c);
            // The first corner seeds the result, and each later one widens it.
            result = (result == null) ? corner : result.add(corner);
        }
        
        return result;
    }

    @Override
    public Object clone() {
        try {
            return (UnitAABox)super.clone();
        }
        catch (CloneNotSupportedException e) {
            // Reached only if Object.clone refuses, which it does not, because the class
            // implements Cloneable; the copy shares the same unit reference.
            assert(false);
            return null;
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UnitAABox))
            return false;

        UnitAABox that = (UnitAABox)obj;
        // UnitPoint3D.equals converts between compatible units, so boxes in different units with
        // equal extents compare equal.
        return this.getMin().equals(that.getMin())
             && this.getMax().equals(that.getMax());
    }


    @Override
    public int hashCode() {
        return 947183593 + getMin().hashCode() + getMax().hashCode();
    }

}
