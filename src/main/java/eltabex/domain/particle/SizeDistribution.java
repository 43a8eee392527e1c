package eltabex.domain.particle;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 Size distribution of particles
 
 <p><all-can-read></p>
*/

public class SizeDistribution implements Serializable
{
    static final long serialVersionUID = 1;

    /**
     Base for all size dist. types
    */
    public interface Type extends Serializable {
    }

    /**
     Constant size particles
    */
    public static class Constant implements Type
    {
        static final long serialVersionUID = 1;

        public boolean equals( Object o )
        {
            // Constant has no fields, so every instance is equal to every other.
            return ( o == this || o instanceof Constant );
        }



        public int hashCode()
        {
            // A fixed hash matches the rule that all Constant instances are equal.
            return -2110521542;
        }
    }

    /**
     Size of diameter is weibull distributed
    */
    public static class RosinRammler implements Type
    {
        static final long serialVersionUID = 1;

        public final double d_gammaD;
        public final UnitDouble d_minDiameter;
        public final UnitDouble d_maxDiameter;



        /**
         Creates new RosinRammler with gammaD = 2.4, a minimum diameter of
         20 microns and no maximum
        */
        public RosinRammler()
        {
            this( 2.4 );
        }



        public RosinRammler( double gammaD )
        {
            // Default minimum diameter is 20 microns. A positive-infinity maximum means there is
            // no upper bound.
            this( gammaD, 
                new UnitDouble( 20.0, SI.MICRO( SI.METER ) ), 
                new UnitDouble( Double.POSITIVE_INFINITY, SI.MICRO( SI.METER ) ) );
        }



        public RosinRammler( double gammaD, UnitDouble minDiameter, 
            UnitDouble maxDiameter )
        {
            d_gammaD = gammaD;
            d_minDiameter = minDiameter;
            d_maxDiameter = maxDiameter;
        }



        public boolean equals( Object o )
        {
            if ( o == this )
            {
                return true;
            }
            if ( !( o instanceof RosinRammler ) )
            {
                return false;
            }
            RosinRammler rr = ( RosinRammler ) o;
            return ( d_gammaD == rr.d_gammaD && d_minDiameter
                .equals( rr.d_minDiameter ) && d_maxDiameter
                .equals( rr.d_maxDiameter ) );
        }



        public int hashCode()
        {
            return 593801012 + theUtil.hashCode( d_gammaD ) + ( d_minDiameter
                .hashCode() ) + ( d_maxDiameter.hashCode() );
        }
    }



    /**
     Median particle diameter. One half the total liquid volume is in drops 
     of larger diamterer and one half is in drops of smaller diameter. Default is 100 microns.
    */
    public final UnitDouble d_medianDiameter;


    /**
     * Must be non-null, because equals and hashCode call into it.
     */
    public final Type d_type;



    /**
     Default ctor. Median diameter of 100 microns with a Rosin-Rammler
     distribution.
    */
    public SizeDistribution()
    {
        // 100-micron median with RosinRammler defaults: gammaD 2.4, 20-micron minimum and no
        // maximum.
        this( new UnitDouble( 100.0, SI.MICRO( SI.METER ) ), new RosinRammler() );
    }



    /**
     Ctor
     
     @param medianDiameter Median particle diamter.
     @param typ Type of distribution for the sizes
    */
    public SizeDistribution( UnitDouble medianDiameter, Type typ )
    {
        // Both arguments must be non-null for equals and hashCode to work.
        d_medianDiameter = medianDiameter;
        d_type = typ;
    }



    public boolean equals( Object o )
    {
        if ( !( o instanceof SizeDistribution ) )
        {
            return false;
        }
        SizeDistribution sd = ( SizeDistribution ) o;

        return ( d_medianDiameter.equals( sd.d_medianDiameter ) && d_type
            .equals( sd.d_type ) );
    }



    public int hashCode()
    {
        return 1665355757 + ( d_medianDiameter.hashCode() ) + d_type.hashCode();
    }
}
