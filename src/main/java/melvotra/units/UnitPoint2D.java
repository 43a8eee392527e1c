package melvotra.units;

import java.awt.geom.Point2D;
import java.io.Serializable;

import javax.vecmath.Point2d;

import org.jscience.physics.units.Unit;

/**
 * Mutable point. x and y are public, can be reassigned, and may carry different units.
 */
public class UnitPoint2D implements Serializable, Cloneable {
    
	static final long serialVersionUID = 1L;
	public UnitDouble x;
    public UnitDouble y;
    
    public UnitPoint2D(UnitDouble x, UnitDouble y) {
       this.x = x;
       this.y = y;
    }
    
    public UnitPoint2D(Point2D p, Unit unit) {
        this(p.getX(), p.getY(), unit);
    }
    public UnitPoint2D(Point2d p, Unit unit) {
        this(p.x, p.y, unit);
    }
    public UnitPoint2D(double x, double y, Unit unit) {
        this(new UnitDouble(x, unit),
             new UnitDouble(y, unit));
    }
    
    /** 
     * Create a UnitPoint2D from a buffer of values. It is required that the buffer
     * have two values, the first of which becomes the x coordinate.
     * @param p Buffer with values to use.
     * @param unit The unit system the values are in.
     */
    public UnitPoint2D(final double[] p, final Unit unit) {
        // The assert runs only with assertions enabled. A shorter array throws
        // ArrayIndexOutOfBoundsException anyway, and extra elements are ignored.
        assert (p.length >= 2);
        this.x = new UnitDouble(p[0], unit);
        this.y = new UnitDouble(p[1], unit);
    }

    
   /**
    * Return a new instance of a Point2D, where the values have been converted
    * to 'u' unit system.
    * @param  u The unit system.
    * @return Values converted to unit.
    */
    public Point2D.Double getValue(final Unit u) {
        // Each coordinate is converted on its own. Either one being incompatible throws
        // ConversionException.
        return new Point2D.Double(
              x.getValue(u)
             ,y.getValue(u));
    }
    
    /**
     * Return a new instance of a Point2d, where the values have been converted
     * to 'u' unit system.
     * @param  u The unit system.
     * @return Values converted to unit.
     */
     public Point2d getP2dValue(final Unit u) {
         return new Point2d(
               x.getValue(u)
              ,y.getValue(u));
     }
    
    
    /** 
     * Fill a buffer with values. It is required that the buffer
     * have two values, the first of which becomes the x coordinate.
     * @param p Buffer to receive the values.
     * @param unit The unit system the buffer values are in.
     */
    public void getData(final double[] p, final Unit unit) {
        assert (p.length >= 2);
        p[0] = this.x.getValue(unit);
        p[1] = this.y.getValue(unit);
    }

    /** Defensive copy. */
    public Object clone() {
        // Fresh coordinate objects, so reassigning x or y on the copy leaves the original
        // unchanged.
        return new UnitPoint2D((UnitDouble)x.clone(), (UnitDouble)y.clone() );
    }
    
    /** Tests for equality by checking if both x and y are equal. */
    public boolean equals(Object obj) {
    	if (!(obj instanceof UnitPoint2D)) return false;
    	UnitPoint2D p = (UnitPoint2D)obj;
    	// UnitDouble.equals converts, so (1 m, 2 m) equals (100 cm, 200 cm).
    	return (this.x.equals(p.x) && this.y.equals(p.y));
    }
    
    /**
     * UnitDouble.hashCode uses system-unit values, which matches equals across units.
     */
    public int hashCode() { return this.x.hashCode() + this.y.hashCode(); }

    public String toString() {
        // A shared unit is printed once. Mixed units are printed per coordinate.
        if(this.x.getUnit().equals(this.y.getUnit()))
            return "("+this.x.getValueNoUnit()+", "+this.y.getValueNoUnit()+") "+this.x.getUnit().toString();
        else
            return "("+this.x+", "+this.y+")";
    }

}
