package melvotra.units;

import java.io.Serializable;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.Unit;

/**
 * Mutable point: three coordinates stored in one unit, changed in place by add, sub and the
 * setters.
 */
public class UnitPoint3D implements Serializable, Cloneable {
    
	static final long serialVersionUID = 1L;
	private double x, y, z;
    private Unit d_unit;
    
    /**
     * Coordinates start at 0 in the given unit.
     */
    public UnitPoint3D (Unit unit) {
        d_unit = unit;
    }

    public UnitPoint3D (UnitDouble... p) {
    	   // Needs at least three values. Extra values are ignored, and fewer throw
    	   // ArrayIndexOutOfBoundsException.
    	   this(p[0], p[1], p[2]);
    }
    
    public UnitPoint3D (List<UnitDouble> p) {
    	   this(p.get(0), p.get(1), p.get(2));
    }
    
    public UnitPoint3D (UnitDouble x, UnitDouble y, UnitDouble z) {
        // The point takes x's unit. y and z are converted into it, and an incompatible unit throws
        // ConversionException.
        this(x.getValueNoUnit(), 
             y.getValue(x.getUnit()), 
             z.getValue(x.getUnit()),
             x.getUnit());
    }

    public UnitPoint3D (double x, double y, double z, Unit unit) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.d_unit = unit;
    }
    
    /** 
     * Create a UnitPoint3D from a buffer of values. It is required that the buffer
     * have three values, the first of which becomes the x coordinate.
     * @param p Buffer with values to use.
     * @param unit The unit system the values are in.
     */
    public UnitPoint3D(final double[] p, final Unit unit) {
        // No length check here: fewer than three elements throws ArrayIndexOutOfBoundsException.
        this(p[0], p[1], p[2], unit);
    }

    
    /** Convenience constructor for vecmath.Point3d. */
    public UnitPoint3D(Point3d p, Unit u) {
        this(p.x, p.y, p.z, u);
    }
    
    /** Convenience constructor for vecmath.Tuple3d. */
    public UnitPoint3D(Tuple3d p, Unit u) {
        this(p.x, p.y, p.z, u);
    }
    
   public UnitPoint3D(final UnitPoint3D p) { this.x = p.x; this.y = p.y; this.z = p.z; this.d_unit = p.d_unit; }
    
    
   /**
    * Return a new instance of a Point3d, where the values have been converted
    * to 'u' unit system.
    * @param  u The unit system.
    * @return Values converted to unit.
    */
    public Point3d getValue(final Unit u) {
        assert(d_unit != null);
        
        // The same unit returns an unconverted copy. A null u throws NullPointerException.
        if (u.equals(d_unit)) {
            return new Point3d(x, y, z);
        }
        else
        return new Point3d(
              UnitDouble.convert(this.x, this.d_unit, u)
             ,UnitDouble.convert(this.y, this.d_unit, u)
             ,UnitDouble.convert(this.z, this.d_unit, u));
    }

    /** Alias for getValue. */
    public Point3d getPoint3dValue(final Unit u) {
        return getValue(u);
    }
    
    public Vector3d getVector3dValue(final Unit u) {
        assert(d_unit != null);
        
        if (u.equals(d_unit)) {
            return new Vector3d(x, y, z);
        }
        else
        return new Vector3d(
              UnitDouble.convert(this.x, this.d_unit, u)
             ,UnitDouble.convert(this.y, this.d_unit, u)
             ,UnitDouble.convert(this.z, this.d_unit, u));
    }
    
    /** 
     * Fill a buffer with values. It is required that the buffer
     * have three values, the first of which becomes the x coordinate.
     * @param p Buffer to receive the values.
     * @param unit The unit system the buffer values are in.
     */
    public void getData(final double[] p, final Unit unit) {
        assert (p.length >= 3);
        p[0] = x(unit);
        p[1] = y(unit);
        p[2] = z(unit);
    }
    
    /** Defensive copy. */
    public Object clone() {
        try {
            // Fields are primitives and a Unit reference, so the shallow copy is independent of
            // this point.
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            assert(false);
            return null;
        }
    }
    
    public UnitDouble xu() {
       return new UnitDouble(this.x, this.d_unit);
    }
    
    public UnitDouble yu() {
        return new UnitDouble(this.y, this.d_unit);
    }
    
    public UnitDouble zu() {
        return new UnitDouble(this.z, this.d_unit);
    }
    
    /** Get the x in another unit. */
    public double x(final Unit u) {
        return UnitDouble.convert( this.x, this.d_unit, u );
    }
    
	/** Get the y in another unit. */
    public double y(final Unit u) {
    	return UnitDouble.convert( this.y, this.d_unit, u );
    }
    
	/** Get the z in another unit. */
    public double z(final Unit u) {
    	return UnitDouble.convert( this.z, this.d_unit, u );
    }

    /** Set the x value. Units are converted as required. */
    public void setX(final UnitDouble pt) {
        // The incoming value is converted into this point's unit, so the stored unit never changes
        // here.
        this.x = pt.getValue(this.d_unit);
    }
    
	/** Set the y value. Units are converted as required. */
    public void setY(final UnitDouble pt) {
        this.y = pt.getValue(this.d_unit);
    }

    /** Set the z value. Units are converted as required. */
    public void setZ(final UnitDouble pt) {
        this.z = pt.getValue(this.d_unit);
    }
        
    /** Get the x in the current unit system. */
    public double x() {
    	return this.x;
    }
    
	/** Get the y in the current unit system. */
    public double y() {
    	return this.y;
    }
    
	/** Get the z in the current unit system. */
    public double z() {
    	return this.z;
    }

    
    public Unit getUnit() {
    	return this.d_unit;
    }
    
    /** Change the unit without converting the stored values. */
    public void setUnit(final Unit u) {
    	// For example, 2 m becomes 2 ft. To convert, read the values with getValue and build a new
    	// point.
    	this.d_unit = u;
    }
    
    /** Add the given point, converted to this unit, component by component. */
	public void add (final UnitPoint3D pt) {
		// Each component of pt is converted to this unit before adding, e.g. (1,1,1) m plus
		// (50,0,0) cm gives (1.5,1,1) m.
		this.x += pt.x(this.d_unit); this.y += pt.y(this.d_unit); this.z += pt.z(this.d_unit);
	}

	/** Subtract the given point, converted to this unit, component by component. */
	public void sub (final UnitPoint3D pt) {
		this.x -= pt.x(this.d_unit); this.y -= pt.y(this.d_unit); this.z -= pt.z(this.d_unit);
	}
      
    /** Compares all 3 components component values. */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof UnitPoint3D)) return false;
        
        UnitPoint3D p = (UnitPoint3D)o;
        // With the same unit, raw doubles are compared exactly. Otherwise UnitDouble.equals
        // converts, and incompatible units give false.
        if (this.d_unit.equals(p.d_unit)) {
            return (this.x == p.x
                 && this.y == p.y
                 && this.z == p.z );
        }
        else
        return this.xu().equals(p.xu())
            && this.yu().equals(p.yu())
            && this.zu().equals(p.zu());    
    }
    
    public int hashCode() { 
        // Hashes the coordinate sum in the system unit, so (1,2,3) and (3,2,1) collide. Equal
        // points in compatible units still hash alike.
        return UnitDouble.hashCode(this.x +this.y + this.z, this.d_unit); 
    }
    
    public String toString() {
		return "("+this.x+","+this.y+","+this.z+") "+d_unit;
    }
    
    
}
