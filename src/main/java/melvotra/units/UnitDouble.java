package melvotra.units;

import java.io.Serializable;
import java.text.NumberFormat;

import org.jscience.physics.units.ConversionException;
import org.jscience.physics.units.Converter;
import org.jscience.physics.units.Unit;

import melvotra.util.theUtil;

/**
 * Class for storing a double-precision float, with an associated unit.
 */
public class UnitDouble implements Serializable, Cloneable, Comparable {
    
	static final long serialVersionUID = 1L;
	/** Floating point value */
    public final double d_value; 
    
    /** Unit of value. */
    public final Unit d_unit;
    
    public UnitDouble(final UnitDouble ud) {
        this(ud.d_value, ud.d_unit);
    }
    
    public UnitDouble(double value, final Unit unit) {
        this.d_value = value;
        this.d_unit = unit;
    }
    
    /**
     * Return this UnitDouble if its unit is compatible with the given one,
     * otherwise a new UnitDouble with the same value interpreted in the given unit.
     * 
     * @param newInterpretation	Unit to interpret this as.
     * @return The re-interpreted double.
     */
    public UnitDouble reinterpret(final Unit newInterpretation) {
    	// When the units are compatible this returns this unchanged, not converted. Only for an
    	// incompatible unit is the value relabelled, e.g. 5 m as seconds becomes 5 s.
    	return d_unit.isCompatible(newInterpretation) ? this : new UnitDouble(d_value, newInterpretation);
    }
        
    /**
     * Get a value in the desired unit. Units are converted if necessary.
     * @param newUnit The desired unit.
     * @return The value as a double.
     * @throws ConversionException if newUnit is incompatible.
     */
    public double getValue(final Unit newUnit) {
        // Identity check only. An equal but distinct Unit instance still goes through the
        // converter.
        if (this.d_unit == newUnit) {
            return this.d_value;
        }
        if (!this.d_unit.isCompatible(newUnit)) {
            // Incompatible units are rejected here rather than being passed to getConverterTo.
            throw new ConversionException("Cannot convert from " + this.d_unit + " to " + newUnit + ".");
        }
        return this.d_unit.getConverterTo(newUnit).convert(this.d_value);
    } 
    
    /**
     * Get the value with no regard to unit.
     * 
     * @return The floating point value as a double.
     */
    public double getValueNoUnit() {
        return this.d_value;
    }
    
    
    /**
     * Get the unit of this UnitDouble
     */
    public Unit getUnit() {
    	return this.d_unit;
   }
        
    
    
    public static double convert(double value, Unit from, Unit to) throws ConversionException {
        //verify the unit type
        if ( from.isCompatible( to ) )
        {
        	return from.getConverterTo(to).convert(value);
        }
 	
	    throw new ConversionException ("Cannot convert from " + from + " to " + to + ".");
    }
    
    //some math functions
    public UnitDouble diff(final UnitDouble b) {
        // Absolute difference in this unit, e.g. 1 m diff 50 cm gives 0.5 m. A null unit on one
        // side takes the other side's unit without any conversion.
        if (this.d_unit == b.d_unit) {
        	return new UnitDouble(Math.abs(this.d_value - b.d_value),
        			this.d_unit);
        } else if (this.d_unit == null && b.d_unit != null) {
        	return new UnitDouble(Math.abs(this.d_value - b.d_value),
        			b.d_unit);
        } else if (this.d_unit != null && b.d_unit == null) {
        	return new UnitDouble(Math.abs(this.d_value - b.d_value),
        			this.d_unit);
        }
        else if (this.d_unit == null && b.d_unit == null) {
        	return new UnitDouble(Math.abs(this.d_value - b.d_value),
        			null);        	
        }
        
        Converter c = b.getUnit().getConverterTo(this.d_unit);
        double bvalue = c.convert(b.d_value);
        return new UnitDouble(
        		Math.abs(this.d_value - bvalue),
                this.d_unit);
    }
    
    /**
     * The result is in this unit, e.g. 1 m + 50 cm gives 1.5 m.
     */
    public UnitDouble add(final UnitDouble b) throws ConversionException {
        final Unit u = b.getUnit();
        double val;
        if (this.d_unit == u) {
            val = this.d_value + b.d_value;
        } else {
            if (!this.d_unit.isCompatible(u)) {
                throw new ConversionException("Cannot convert from " + this.d_unit + " to " + u + ".");
            }
            // convert b's value to our unit type
            val = this.d_value + u.getConverterTo(this.d_unit).convert(b.d_value);
        }
       return new UnitDouble(val, this.d_unit);
    }
    
    /**
     * Create and return UnitDouble whose value is the negative of this one.
     */
    public UnitDouble negate() {
    	return new UnitDouble(-this.d_value,
    						  this.d_unit);
    }
    
    public Object clone() {
        try {
            return super.clone();
        }
        catch (java.lang.CloneNotSupportedException ce) {
        	ce.printStackTrace();
        	return null;
        }
    }
    
    /**
     * Returns one of the inputs itself, unconverted. On a tie, b is returned.
     */
    public static UnitDouble min(final UnitDouble a, final UnitDouble b) throws ConversionException {
        final Unit au = a.getUnit();
        final Unit bu = b.getUnit();
        if (au == bu) {
            return ( a.getValue(au) < b.getValue(bu) ) ? a : b;
        }
        if (!au.isCompatible( bu )) {
            throw new ConversionException("Cannot convert from " + au + " to " + bu + ".");
        }
        return ( a.getValue(au) < bu.getConverterTo(au).convert(b.getValue(bu)) ) ? a : b;
    }

    /**
     * Returns one of the inputs itself, unconverted. On a tie, b is returned.
     */
    public static UnitDouble max(final UnitDouble a, final UnitDouble b) throws ConversionException {
        final Unit au = a.getUnit();
        final Unit bu = b.getUnit();
        if (au == bu) {
            return ( a.getValue(au) > b.getValue(bu) ) ? a : b;
        }
        if (!au.isCompatible( bu )) {
            throw new ConversionException("Cannot convert from " + au + " to " + bu + ".");
        }
        return ( a.getValue(au) > bu.getConverterTo(au).convert(b.getValue(bu)) ) ? a : b;
    }
    
    /**
     * Compares in this unit. A non-UnitDouble throws ClassCastException, and an incompatible unit
     * throws ConversionException.
     */
    public int compareTo(Object o) throws ConversionException {
        UnitDouble b = (UnitDouble)o;
        final Unit u = b.getUnit();
        if (this.d_unit == u) {
            return Double.compare(this.d_value, b.d_value);
        }
        if (!this.d_unit.isCompatible( u )) {
            throw new ConversionException("Cannot convert from " + this.d_unit + " to " + u + ".");
        }
        return Double.compare(this.d_value, u.getConverterTo(this.d_unit).convert(b.d_value));
    }
    
    /**
     * Test for equality in unit value. A compatible unit is required and the
     * units are converted to a compareable basis before comparison.
     */
    public boolean equals(Object o) {
    	if (!(o instanceof UnitDouble)) return false;
    	UnitDouble b = (UnitDouble)o;

        // This checks first, so incompatible units give false instead of the exception compareTo
        // would throw.
        if (!this.d_unit.isCompatible(b.d_unit)) return false;

        return (compareTo(o) == 0);
    }
    
    public int hashCode() { return UnitDouble.hashCode(this.d_value, this.d_unit); }
    
    public static int hashCode(double val, Unit unit) {
        
        // Hashes the value in the system unit, so 1 km and 1000 m hash from the same number.
        return theUtil.hashCode( unit.getConverterTo(unit.getSystemUnit()).convert(val) );
    }
    
    /** Tolerance equals. Shows fairly strong equality. */
    public boolean tolEquals(final UnitDouble b) {	
    	// Relative tolerance of 1e-6 of the smaller value, e.g. 1000 and 1000.0005 differ by 5e-4,
    	// under the bound 1e-3, so they are equal. If either value is 0, only an exact match
    	// passes.
    	boolean result = true;
        if(b == null) return false;
        //get both values using the same unit
        double v1 = this.getValue(this.d_unit);
        double v2 = UnitDouble.convert(b.getValue(b.getUnit()), b.getUnit(), this.getUnit());
       		
        double diff = Math.abs(v1 - v2);
        if(diff == 0.) {result = true;}
        else if (diff > Math.abs(Math.min(v1, v2)/1e6)) result = false;
        
        return result;
  }
    
    /**
     * Absolute tolerance: epsilon is in this value's unit, and b is converted into it.
     */
    public boolean epsilonEquals(final UnitDouble b, double epsilon) {
        if(b == null) return false;
        
        double v1 = this.getValue(this.d_unit);
        double v2 = UnitDouble.convert(b.getValue(b.getUnit()), b.getUnit(), this.getUnit());
        
        return Math.abs(v1-v2) <= epsilon;
    }

    public String format(NumberFormat f) {
        return f.format(this.d_value)+" "+this.d_unit;
    }
    
    public String toString() {
        return d_value+" "+d_unit;
    }

}
