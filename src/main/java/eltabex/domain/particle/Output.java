package eltabex.domain.particle;

import java.io.Serializable;

import org.jscience.physics.units.SI;

import melvotra.units.UnitDouble;

/**
 Particle description subpart. Used for all particles describing various
 parts of output from this particle. 

 <p><fds></p>
 <p><all-can-read></p>
*/
public class Output implements Serializable
{
    static final long serialVersionUID = 1;

    /**
     Interval of time between particle insertion into the flow. Default
     value is 10 milliseconds.
    */
    public final UnitDouble d_dtInsert;

    /**
      The output sampling factor. Defaults to -1.
     
      The algorithm of particle outputting is not sufficiently well defined
      to warrant more discussion than belongs in the manual.
    */
    public final int d_samplingFactor;

    /**
     The age in seconds of the particle. Default value is 60 seconds.
    */
    public final UnitDouble d_age;



    /**
     Default ctor. Gives defaults as per attribute definitions.
    */
    public Output()
    {
        // Argument order is age first, then insert interval: 60 s age, 0.01 s (10 ms) between
        // insertions, and sampling factor -1.
        this( new UnitDouble( 60.0, SI.SECOND ), new UnitDouble( 0.01,
            SI.SECOND ), -1 );
    }



    /**
     * The parameter order (age, dtInsert) differs from the field order. Neither UnitDouble may be
     * null, because equals and hashCode call into both.
     */
    public Output( UnitDouble age, UnitDouble dtInsert, int sampling )
    {
        d_dtInsert = dtInsert;
        d_samplingFactor = sampling;
        d_age = age;
    }



    public boolean equals( Object obj )
    {
        if ( !( obj instanceof Output ) )
        {
            return false;
        }

        final Output out = ( Output ) obj;

        return ( d_age.equals( out.d_age )
            && d_dtInsert.equals( out.d_dtInsert ) && d_samplingFactor == out.d_samplingFactor );
    }



    public int hashCode()
    {
        return -1724929366 + d_age.hashCode() + d_dtInsert.hashCode()
            + d_samplingFactor;
    }
}
