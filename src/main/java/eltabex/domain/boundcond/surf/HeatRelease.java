/*
 * Describes a surface heat release as a time-based value of one of two kinds, heat release rate or
 * mass loss rate per unit area, together with an extinguishing coefficient. The type holds the
 * value and its time function through TimeBasedValue. It also decides whether mixture fraction is
 * involved, which the HeatRelease then reports to the surface descriptions.
 */
package eltabex.domain.boundcond.surf;

import java.io.Serializable;

import eltabex.domain.TimeBasedValue;
import eltabex.domain.TimeFunction;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;

public class HeatRelease implements Serializable {

    static final long serialVersionUID = 0x01;

    /**
     * Common base for the two heat release kinds; the value and time function are stored by
     * TimeBasedValue.
     */
    public static abstract class Type extends TimeBasedValue<UnitDouble> {
      
        static final long serialVersionUID = 0x01;

        public Type( UnitDouble val, TimeFunction timeFunc ) { super( val, timeFunc ); }

        /**
         * Each kind decides from its own value whether the surface involves mixture fraction.
         */
        abstract public boolean invokesMixFrac();

        @Override
        public boolean equals(Object obj) {

            if( ! (obj instanceof Type) )
                return false;
            else
                return super.equals(obj);
        }
    }

    public static class HRRType extends Type {

        /**
         * Fixed serial version ID, so serialized HRRType data stays readable as long as it is
         * unchanged.
         */
        static final long serialVersionUID = -2937414973907714621L;

        public HRRType() {
            // The default is 500 in the SIUS heat release rate per area unit, with the default
            // time function.
            this( new UnitDouble(500, SIUS.unit(UnitSystem.HRRPUA)), TimeFunction.newDefault() );
        }

        public HRRType( UnitDouble val, TimeFunction timeFunc ) { super( val, timeFunc ); }

        /**
         * True only for a strictly positive value; for example, 500 gives true, and 0 or a
         * negative value gives false.
         */
        @Override
        public boolean invokesMixFrac() { return val.getValueNoUnit() > 0; }

        @Override
        public boolean equals(Object obj) {

            if( ! (obj instanceof HRRType) )
                return false;
            else
                return super.equals(obj);
        }
    }

    public static class MLRType extends Type {

        static final long serialVersionUID = 6552285593797687956L;

        public MLRType() {
            // The default mass loss rate is 0, so a default MLRType reports no mixture fraction
            // use.
            this( new UnitDouble(0, SIUS.unit(UnitSystem.MLRPUA)), TimeFunction.newDefault() );
        }

        public MLRType( UnitDouble val, TimeFunction timeFunc ) { super( val, timeFunc ); }

        @Override
        public boolean invokesMixFrac() { return val.getValueNoUnit() > 0; }

        @Override
        public boolean equals(Object obj) {

            if( ! (obj instanceof MLRType) )
                return false;
            else
                return super.equals(obj);
        }
    }

    /**
     * Heat release kind; equality requires the same kind, since HRRType and MLRType each check
     * their own class.
     */
    public final Type d_type;
    public final UnitDouble d_extingCoeff;

    public HeatRelease() {
        // The default is a positive heat release rate with a zero extinguishing coefficient, so a
        // default HeatRelease reports mixture fraction use.
        this( new HRRType(), new UnitDouble(0, SIUS.unit(UnitSystem.EXTINGUISHING_COEFF)) );
    }

    public HeatRelease( Type type, UnitDouble extingCoeff ) {
        d_type = type;
        d_extingCoeff = extingCoeff;
    }

    @Override
    public boolean equals(Object obj) {

        if( ! (obj instanceof HeatRelease) ) {
            return false;
        }
        else {

            HeatRelease that = (HeatRelease) obj;

            return  d_type.equals(that.d_type)                  &&
                    d_extingCoeff.equals(that.d_extingCoeff);
        }
    }
    
    // methods
    
    public boolean invokesMixFrac() { return d_type.invokesMixFrac(); }
}
