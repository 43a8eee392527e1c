package eltabex.domain.geom;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Converter;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.geom.Geometry;
import eltabex.geom.PrimProps;
import eltabex.geom.Quad;

import melvotra.geometry.AABox;
import melvotra.units.UnitAABox;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint2D;
import melvotra.units.UnitPoint3D;

/** An axially aligned rectangle.
 */
public class AARectangle implements Serializable, Cloneable {
    
    //for Java serialization
    static final long serialVersionUID = 1;
    
    //////////////////////////////////////////////////////////////////////
    
    /** The X axis. */
    public static final byte X = 0;
    
    /** The Y axis. */
    public static final byte Y = 1;
    
    /** The Z axis. */
    public static final byte Z = 2;
   
    //////////////////////////////////////////////////////////////////////
    
    private final byte d_plane;
    
    /** The plane (x, y, or z) value. */
    private final double d_planeVal;
    
    /**
     * These are the in-plane coordinates. For plane X they are (y, z), for Y they are (x, z) and
     * for Z they are (x, y). Every mapping in getBounds depends on this order.
     */
    private final double d_minx, d_miny;
    private final double d_maxx, d_maxy;
    
    /**
     * This single unit applies to d_planeVal and all four bounds.
     */
    private final Unit d_unit;
    
    //////////////////////////////////////////////////////////////////////

    public AARectangle() {
        // A 1 by 1 metre square in the z = 0 plane.
        this(Z, 0, 0, 0, 1, 1, SI.METER);
    }
    
    public AARectangle(byte plane, double planeVal, double minx, double miny, 
            double maxx, double maxy, Unit unit) 
    {
        // No ordering is checked here; construct always passes min values no larger than max
        // values.
        d_minx = minx;
        d_miny = miny;
        d_maxx = maxx;
        d_maxy = maxy;
        
        d_plane = plane;
        d_planeVal = planeVal;
        d_unit = unit;
    }
    
    /** Tries to create an AARectangle from two points.
     * 
     * @param p0 the first 3D point.
     * @param p1 the second 3D point.
     * @return the AARectangle; null if the points/rectangle could not be
     * constructed.
     */
    public static AARectangle construct(UnitPoint3D p0, UnitPoint3D p1) {
        AARectangle rect = null;
        
        // The result uses p0's unit, so each p1 coordinate is converted into it. The plane value
        // is taken from p0.
        Unit unit = p0.getUnit();
        // X is tested before Y and Z. Points that agree on several coordinates (a line or a single
        // point) therefore yield an X-plane rectangle first. If no coordinate agrees, the points
        // span a box and null is returned.
        if (p0.xu().epsilonEquals(p1.xu(), 1e-9)) {
          rect = new AARectangle(X, p0.x(), 
                  Math.min(p0.y(), p1.y(unit)), 
                  Math.min(p0.z(), p1.z(unit)), 
                  Math.max(p0.y(), p1.y(unit)),
                  Math.max(p0.z(), p1.z(unit)),
                  unit
          );
       } else if (p0.yu().epsilonEquals(p1.yu(), 1e-9)) {
          rect = new AARectangle(Y, p0.y(), 
                  Math.min(p0.x(), p1.x(unit)), 
                  Math.min(p0.z(), p1.z(unit)), 
                  Math.max(p0.x(), p1.x(unit)),
                  Math.max(p0.z(), p1.z(unit)),
                  unit
          );
       } else if (p0.zu().epsilonEquals(p1.zu(), 1e-9)) {
             rect = new AARectangle(Z, p0.z(), 
                     Math.min(p0.x(), p1.x(unit)), 
                     Math.min(p0.y(), p1.y(unit)), 
                     Math.max(p0.x(), p1.x(unit)),
                     Math.max(p0.y(), p1.y(unit)),
                     unit
          );
      }
       
      return rect;
    }
    
    /** Clones the object.
     * 
     * @return the clone of this object.
     */
    @Override
    public Object clone() {
        try {
            // The class implements Cloneable, so the catch is not reached in practice. The copy is
            // shallow.
            return super.clone();
        } catch(CloneNotSupportedException shouldNotHappen) {
            return null;
        }
    }

    /** Gets the minimum point of the rectangle.
     * 
     * @return the minimum point.
     */
    public UnitPoint2D getMin() {
        return new UnitPoint2D(d_minx, d_miny, d_unit);
    }
    
    /** Gets the minimum point of the rectangle.
     * 
     * @param unit the unit of the point.
     * @return the minimum point.
     */
    public Point2d getMin(Unit unit) {
        Converter converter = d_unit.getConverterTo(unit);
        return new Point2d(converter.convert(d_minx), 
                converter.convert(d_miny)
        );
    }
    
    /** Gets the maximum point of the rectangle.
     * 
     * @return the maximum point.
     */
    public UnitPoint2D getMax() {
        return new UnitPoint2D(d_maxx, d_maxy, d_unit);
    }
    
    /** Gets the maximum point of the rectangle.
     * 
     * @param unit the unit of the returned point.
     * @return the maximum point.
     */
    public Point2d getMax(Unit unit) {
        Converter converter = d_unit.getConverterTo(unit);
        return new Point2d(converter.convert(d_maxx), 
                converter.convert(d_maxy)
        );
    }
    
    /** Transforms the rectangle.
     * 
     * @param xform the transformation.
     * @return the new transformed rectangle.
     */
    public AARectangle transform(Matrix4d xform) {
        // The corners pass through getBounds, so they are in Geometry.GEOM_LENGTH_UNIT. A
        // transform that tilts the rectangle off the axes leaves no shared coordinate, and
        // construct then returns null.
        UnitAABox box = getBounds();
        return construct(
                Geometry.xform(xform, box.getMin()), 
                Geometry.xform(xform, box.getMax()));
    }
    
    /** Gets a plane.
     * 
     * @return the plane (can be x, y, or z).
     */
    public byte getPlane() { return d_plane; }
    
    /** Gets the value of the plane (x, y, or z).
     * 
     * @return the value.
     */
    public UnitDouble getPlaneValue() {
        return new UnitDouble(d_planeVal, d_unit);
    }
    
    /** Gets the value of the plane (x, y, or z).
     * 
     * @param unit the unit of the returned plane value.
     * @return the value.
     */
    public double getPlaneValue(Unit unit) {
        return d_unit.getConverterTo(unit).convert(d_planeVal);
    }
    
    public boolean equals(Object o) {
        if (!(o instanceof AARectangle)) {
            return false;
        }
        AARectangle rect = (AARectangle) o;
        
        // The plane value and both corners are compared through their unit-carrying forms, not as
        // raw doubles.
        return d_plane == rect.d_plane &&
            getPlaneValue().equals(rect.getPlaneValue()) &&
            getMin().equals(rect.getMin()) &&  
            getMax().equals(rect.getMax()); 
    }
    
    public int hashCode() {
        // Built from the same components as equals, so equal rectangles hash alike.
        return d_plane + getPlaneValue().hashCode() + 
            getMin().hashCode() + getMax().hashCode(); 
    }
    
    //////////////////////////////////////////////////////////////////////

    private Point3d convert(double x, double y, double z, Unit unit) {
        // Converts from this rectangle's unit into the requested one.
        return new UnitPoint3D(x, y, z, d_unit).getValue(unit);
    }
    
    /** Gets the bounds of this rectangle.
     * 
     * @param box the box that the bounds are added to.
     * @param unit the unit of the bounds box.
     */
    public void getBounds(AABox box, Unit unit) {
        // Two opposite corners are enough to bound the flat rectangle. A d_plane outside X, Y and
        // Z adds nothing to the box.
        switch (d_plane)
        {
        case X:
            box.add(convert(d_planeVal, d_minx, d_miny, unit));
            box.add(convert(d_planeVal, d_maxx, d_maxy, unit));
            break;
        case Y:
            box.add(convert(d_minx, d_planeVal, d_miny, unit));
            box.add(convert(d_maxx, d_planeVal, d_maxy, unit));
            break;
        case Z:
            box.add(convert(d_minx, d_miny, d_planeVal, unit));
            box.add(convert(d_maxx, d_maxy, d_planeVal, unit));
            break;
        }
    }
    
    /** Gets the bounds of this rectangle.
     * 
     * @return the bounding box.
     */
    public UnitAABox getBounds() {
        AABox box = new AABox();
        // Bounds are always built in Geometry.GEOM_LENGTH_UNIT, whatever d_unit is.
        getBounds(box, Geometry.GEOM_LENGTH_UNIT);
        return new UnitAABox(box, Geometry.GEOM_LENGTH_UNIT);
    }
    
    /** Converts the rectangle to a quad.
     * 
     * @param unit the unit of the resulting quad.
     * @param props the primitive properties to assign to the resulting quad.
     * @return the quad.
     */
    public Quad toQuad(Unit unit, PrimProps props) {
        // index of the box face lying in the rectangle's plane
        int f = -1;
        
        // For a d_plane outside X, Y and Z, f stays -1 and is passed on unchanged.
        switch (d_plane)
        {
        case X: f = 1; break;
        case Y: f = 3; break;
        case Z: f = 5; break;
        }
        AABox box = new AABox();
        // The bounds are built in the caller's unit so the quad comes out in that unit.
        getBounds(box, unit);
        return eltabex.geom.AABox.getFace(f, props, box.getMin(), box.getMax());
    }
}
