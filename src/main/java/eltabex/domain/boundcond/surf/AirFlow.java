/*
 * Models an air flow boundary condition as three parts: a rate kind, a slip factor and a velocity
 * profile. Rate holds the tangential velocities, a time function and an optional species injection
 * list. The ValRate subclasses (normal velocity, volume flux, total mass flux) add one scalar
 * value and accept only injection type 1. ExSpecMassFlux adds no value and accepts only injection
 * type 0. Each rate and profile subclass rechecks its own type in equals, so different kinds never
 * compare equal even when their fields match.
 */
package eltabex.domain.boundcond.surf;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.domain.TimeFunction;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class AirFlow implements Serializable {

    static final long serialVersionUID = 0x01;

    // AIR FLOW RATES

    public static class Rate implements Serializable {

        /**
         * The tangential velocities and the time function are dereferenced in equals, so they must
         * be non-null; only specInj may be null.
         */
        static final long serialVersionUID = 0x01;
        
        public final UnitDouble tanVelU;
        public final UnitDouble tanVelV;
        public final TimeFunction func;
        public final SpecInjList specInj;        // nullable

        /**
         * No injection type check happens here; the rule depends on the subclass.
         */
        public Rate( UnitDouble tanVelU, UnitDouble tanVelV, TimeFunction func, SpecInjList specInj ) {
            this.tanVelU = tanVelU;
            this.tanVelV = tanVelV;
            this.func = func;
            this.specInj = specInj;
        }

        @Override
        public boolean equals(Object obj) {

            if( ! (obj instanceof Rate) ) {
                return false;
            }
            else {

                Rate that = (Rate) obj;
                
                // The null-capable specInj goes through theUtil.equal, and the three required
                // fields use their own equals.
                return  tanVelU.equals(that.tanVelU)        &&
                        tanVelV.equals(that.tanVelV)        &&
                        func.equals(that.func)              &&
                        theUtil.equal(specInj, that.specInj);
            }
        }
    }

    /**
     * A rate defined by one scalar value, whose unit depends on the subclass (velocity, volume
     * flow rate or mass flux).
     */
    public static abstract class ValRate extends Rate {
      
        static final long serialVersionUID = 0x01;

        /**
         * A value-based rate accepts no injection list, or one whose injType is 1.
         */
        public static boolean specInjValid(SpecInjList specInj) {
            return specInj == null || specInj.injType == 1;
        }

        public final UnitDouble val;

        public ValRate( UnitDouble val, UnitDouble tanVelU, UnitDouble tanVelV, TimeFunction func, SpecInjList specInj ) {
            super(tanVelU, tanVelV, func, specInj);
            
            // The injection type is only checked when assertions are enabled; otherwise a wrong
            // type is stored as given.
            assert specInjValid(specInj);
            
            this.val = val;
        }

        @Override
        public boolean equals(Object obj) {

            if( ! (obj instanceof ValRate) ) {
                return false;
            }
            else {

                ValRate that = (ValRate) obj;

                // The base fields are compared first, then the scalar value.
                return  super.equals(obj)           &&
                        val.equals(that.val);
            }
        }
    }

    public static class NormalVel extends ValRate {

        static final long serialVersionUID = 0x01;
        
        public NormalVel() {
            // Default is a zero normal velocity with zero tangential velocities, the default time
            // function and no injection.
            this( SIUS.newud(0,UnitSystem.VELOCITY), SIUS.newud(0,UnitSystem.VELOCITY), SIUS.newud(0,UnitSystem.VELOCITY), TimeFunction.newDefault(), null );
        }

        public NormalVel( UnitDouble val, UnitDouble tanVelU, UnitDouble tanVelV, TimeFunction func, SpecInjList specInj ) {
            super(val, tanVelU, tanVelV, func, specInj);
        }
        
        @Override
        public boolean equals(Object obj) {

            if( ! (obj instanceof NormalVel) ) {
                return false;
            }
            else {
                // The NormalVel check keeps it from matching a VolumeFlux or TotalMassFlux that
                // holds the same numbers, since ValRate.equals alone would accept them.
                return super.equals(obj);
            }
        }
    }

    public static class VolumeFlux extends ValRate {
      
        static final long serialVersionUID = 0x01;
        
        public VolumeFlux() {
            // Same defaults as NormalVel, except that the zero value is a volume flow rate.
            this( SIUS.newud(0,UnitSystem.VOLUME_FLOWRATE), SIUS.newud(0,UnitSystem.VELOCITY), SIUS.newud(0,UnitSystem.VELOCITY), TimeFunction.newDefault(), null );
        }

        public VolumeFlux( UnitDouble val, UnitDouble tanVelU, UnitDouble tanVelV, TimeFunction func, SpecInjList specInj ) {
            super(val, tanVelU, tanVelV, func, specInj);
        }

        @Override
        public boolean equals(Object obj) {

            if( ! (obj instanceof VolumeFlux) ) {
                return false;
            }
            else {
                return super.equals(obj);
            }
        }
    }

    public static class TotalMassFlux extends ValRate {
        
        static final long serialVersionUID = 0x01;
        
        public TotalMassFlux() {
            // Calls ValRate directly rather than this(...); the result matches the pattern of the
            // other defaults, with a zero mass flux value.
            super( SIUS.newud(0,UnitSystem.MASS_FLUX), SIUS.newud(0,UnitSystem.VELOCITY), SIUS.newud(0,UnitSystem.VELOCITY), TimeFunction.newDefault(), null );
        }

        public TotalMassFlux( UnitDouble val, UnitDouble tanVelU, UnitDouble tanVelV, TimeFunction func, SpecInjList specInj ) {
            super( val, tanVelU, tanVelV, func, specInj );
        }

        @Override
        public boolean equals( Object obj ) {
            if( ! (obj instanceof TotalMassFlux) ) {
                return false;
            }
            else {
                return super.equals(obj);
            }
        }
    }

    /**
     * A rate with no scalar value of its own, for use with species injection lists of type 0.
     */
    public static class ExSpecMassFlux extends Rate {

        static final long serialVersionUID = 0x01;

        public static boolean specInjValid(SpecInjList specInj) {
            // Accepts no injection list, or one whose injType is 0, which is the complement of
            // ValRate's rule.
            return specInj == null || specInj.injType == 0;
        }
        
        public ExSpecMassFlux() {
            this( SIUS.newud(0,UnitSystem.VELOCITY), SIUS.newud(0,UnitSystem.VELOCITY), TimeFunction.newDefault(), null );
        }

        public ExSpecMassFlux(UnitDouble tanVelU, UnitDouble tanVelV, TimeFunction func, SpecInjList specInj) {
            super(tanVelU, tanVelV, func, specInj);
            
            assert specInjValid(specInj);
        }

        @Override
        public boolean equals(Object obj) {

            if( ! (obj instanceof ExSpecMassFlux) ) {
                return false;
            }
            else {
                return super.equals(obj);
            }
        }
    }



    // PROFILES

    public interface IProfile extends Serializable {}

    /**
     * Has no fields, so any two TopHatProf instances are equal.
     */
    public static class TopHatProf implements IProfile {

        static final long serialVersionUID = 0x01;

        @Override
        public boolean equals(Object obj) {

            if( ! (obj instanceof TopHatProf) ) {
                return false;
            }
            else {
                return true;
            }
        }
    }

    /**
     * Has no fields, so any two ParabolicProf instances are equal.
     */
    public static class ParabolicProf implements IProfile {

        static final long serialVersionUID = 0x01;

        @Override
        public boolean equals(Object obj) {

            if( ! (obj instanceof ParabolicProf) ) {
                return false;
            }
            else {
                return true;
            }
        }
    }

    public static class AtmosphericProf implements IProfile {

        static final long serialVersionUID = 0x01;

        public final double d_exponent;
        public final UnitDouble d_origin;

        public AtmosphericProf() {
            // Defaults to exponent 0.3 with an origin at 10 metres.
            this( 0.3, new UnitDouble(10,SI.METER) );
        }

        public AtmosphericProf( double exponent, UnitDouble origin ) {
            d_exponent = exponent;
            d_origin = origin;
        }

        @Override
        public boolean equals(Object obj) {

            if( ! (obj instanceof AtmosphericProf) ) {
                return false;
            }
            else {

                AtmosphericProf that = (AtmosphericProf) obj;

                // The exponent is compared with ==, so a NaN exponent never matches.
                return  this.d_exponent == that.d_exponent      &&
                        this.d_origin.equals(that.d_origin);
            }
        }
    }



    // FIELD DATA

    public final Rate d_rate;
    /**
     * Slip factor, compared with == in equals.
     */
    public final double d_slipFactor;
    public final IProfile d_profile;

    public AirFlow() {
        // Default is a zero normal velocity, slip factor 0.5 and a top-hat profile.
        this( new NormalVel(), 0.5, new TopHatProf() );
    }

    public AirFlow( Rate rate, double slipFactor, IProfile profile ) {
        d_rate = rate;
        d_slipFactor = slipFactor;
        d_profile = profile;
    }

    @Override
    public boolean equals(Object obj) {

        if( ! (obj instanceof AirFlow) ) {
            return false;
        }
        else {

            AirFlow that = (AirFlow) obj;

            // The cheap double comparison runs first, then the rate and the profile through their
            // own type-checking equals.
            return  this.d_slipFactor == that.d_slipFactor          &&
                    this.d_rate.equals(that.d_rate)                 &&
                    this.d_profile.equals(that.d_profile);
        }
    }
}
