/*
 * Describes a solid-phase reaction as its byproducts, passed to the Reaction superclass, plus one
 * immutable rate description. The rate holds a mass fraction exponent, a temperature exponent, a
 * threshold temperature and a rate specification. That specification is either a pre-exponential
 * factor with an activation energy, or a reference rate at a reference temperature. Every level
 * overrides equals, and SolidReaction.equals cascades through the superclass, Rate and the
 * specification, so two reactions compare equal only when all nested values match.
 */
package eltabex.domain.boundcond.mat;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.jscience.physics.units.SI;

import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class SolidReaction extends Reaction {

    static final long serialVersionUID = 0x01;

    /**
     * Immutable reaction rate; every field is final and set once by the constructor.
     */
    public static class Rate implements Serializable {

        static final long serialVersionUID = 0x01;
        
        /**
         * Marker type so that both AESpec and RefSpec can sit in Rate.d_spec and be serialized
         * with it.
         */
        public interface ISpecification extends Serializable {}
        
        public static class AESpec implements ISpecification {
            
            static final long serialVersionUID = 0x01;

            /** "A", the pre-exponential factor. */
            
            public final UnitDouble d_a;
            
            /** "E", the activation energy. */
            
            public final UnitDouble d_e;
            
            /**
             * Defaults to A = 1e13 and E = 0 in the pre-exponential and activation energy units of
             * SIUS.
             */
            public AESpec() {
                this( SIUS.newud(1e13,UnitSystem.PRE_EXPONENTIAL), SIUS.newud(0,UnitSystem.ACTIVATION_ENERGY) );
            }
            
            public AESpec( UnitDouble a, UnitDouble e  ) {
                d_a = a;
                d_e = e;
            }
            
            @Override
            public boolean equals(Object obj) {

                if( ! (obj instanceof AESpec) ) {
                    return false;
                }
                else {

                    AESpec that = (AESpec) obj;

                    return  d_a.equals(that.d_a)        &&
                            d_e.equals(that.d_e);
                }
            }
        }
        
        /**
         * Rate given as a reference rate reached at a reference temperature.
         */
        public static class RefSpec implements ISpecification {
            
            static final long serialVersionUID = 0x01;

            /** reference temperature; defaults to 100 Celsius */

            public final UnitDouble d_refTemp;

            /** reference rate */

            public final UnitDouble d_refRate;
            
            /**
             * The constructor takes the rate first and the temperature second, so 0.1 is the
             * reference rate in SIUS reaction rate units and 100 is the temperature in Celsius.
             */
            public RefSpec() {
                this( SIUS.newud(0.1,UnitSystem.REAC_RATE), new UnitDouble(100,SI.CELSIUS) );
            }
            
            public RefSpec( UnitDouble refRate, UnitDouble refTemp ) {
                d_refTemp = refTemp;
                d_refRate = refRate;
            }
            
            @Override
            public boolean equals(Object obj) {

                if( ! (obj instanceof RefSpec) ) {
                    return false;
                }
                else {

                    RefSpec that = (RefSpec) obj;

                    return  d_refTemp.equals(that.d_refTemp)  &&
                            d_refRate.equals(that.d_refRate);
                }
            }

            // re-expresses the deserialized rate in the current reaction rate unit
            private Object readResolve() throws ObjectStreamException {
                
                // Because the fields are final, a fresh RefSpec replaces the deserialized one;
                // only the rate is reinterpreted, and the temperature is passed through as read.
                return new RefSpec( d_refRate.reinterpret(SIUS.getInstance().getReacRate()), d_refTemp );
            }
        }

        /** temperature exponent and mass fraction exponent of the reaction */

        public final double d_tempExponent;
        public final double d_massFracExponent;

        /** threshold temperature; defaults to absolute zero (-273.15 Celsius) */

        public final UnitDouble d_thresholdTemp;

        /** rate specification, either by reference values or by A and E values */

        public final ISpecification d_spec;

        /**
         * Defaults work out as mass fraction exponent 1, temperature exponent 0, threshold at
         * absolute zero, and a default RefSpec.
         */
        public Rate() {
            this(1, 0, new UnitDouble(-273.15,SI.CELSIUS), new RefSpec() );
        }

        /**
         * The parameter order (mass fraction exponent, then temperature exponent) is the reverse
         * of the field declaration order, so callers must pass the mass fraction exponent first.
         */
        public Rate( double massFracExp, double tempExp, UnitDouble thresholdTemp, ISpecification spec ) {
            d_tempExponent = tempExp;
            d_massFracExponent = massFracExp;
            d_thresholdTemp = thresholdTemp;
            d_spec = spec;
        }

        @Override
        public boolean equals(Object obj) {

            if( ! (obj instanceof Rate) ) {
                return false;
            }
            else {

                Rate that = (Rate) obj;

                // The exponents are compared with ==, so two NaN exponents are never equal; the
                // threshold goes through theUtil.equal, while the specification's own equals
                // decides whether an AESpec can match a RefSpec.
                return  this.d_tempExponent == that.d_tempExponent                  &&
                        this.d_massFracExponent == that.d_massFracExponent          &&
                        theUtil.equal(this.d_thresholdTemp, that.d_thresholdTemp)   &&
                        this.d_spec.equals(that.d_spec);
            }
        }
    }

    public final Rate d_rate;

    /**
     * Builds a reaction with the default Rate and an empty default set of byproducts.
     */
    public SolidReaction() {
        this( new Rate(), new ReacByproducts() );
    }
    
    public SolidReaction( Rate rate, ReacByproducts children ) {
        super( children );
        d_rate = rate;
    }

    @Override
    public boolean equals(Object obj) {

        if( ! (obj instanceof SolidReaction) ) {
            return false;
        }
        else {

            SolidReaction that = (SolidReaction) obj;

            // The superclass compares the byproducts; the rate is only compared once that check
            // passes.
            return super.equals(obj)        &&
                    this.d_rate.equals(that.d_rate);
        }
    }
}
