/*
 * Groups a particle's density, specific heat and initial temperature in final fields. Equality and
 * hashing compare these three values, with null allowed as the initial temperature.
 */
package eltabex.domain.particle;

import java.io.Serializable;

import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

/**
 Thermal properties of a particle. A null initial temperature means the
 ambient temperature.
*/
public class ThermalProps implements Serializable
{
    static final long serialVersionUID = 1;

    public final UnitDouble d_density;
    public final UnitDouble d_specificHeat;
    public final UnitDouble d_initTemp;

    /**
     Water: 1000 kg/m3 and 4.184 kJ/(kg K), starting at the ambient temperature.
    */
    public ThermalProps()
    {
        // Both defaults are built through SIUS.newud with their unit types, and null is passed as
        // the initial temperature.
        this( SIUS.newud( 1000.0, UnitSystem.DENSITY ), SIUS.newud( 4.184, UnitSystem.SPEC_HEAT ), null );
    }

    public ThermalProps( UnitDouble density, UnitDouble specificHeat, UnitDouble initTemp )
    {
        d_density = density;
        d_specificHeat = specificHeat;
        d_initTemp = initTemp;
    }

    public boolean equals( Object o )
    {
        if ( !( o instanceof ThermalProps ) ) return false;
        ThermalProps tp = ( ThermalProps ) o;
        // Each field goes through theUtil.equal, the helper this code uses wherever a field may be
        // null, such as the initial temperature.
        return theUtil.equal( d_density, tp.d_density )
            && theUtil.equal( d_specificHeat, tp.d_specificHeat )
            && theUtil.equal( d_initTemp, tp.d_initTemp );
    }

    public int hashCode()
    {
        // Adds a fixed constant to theUtil.hashCode of the same three fields equals compares, so
        // equal props hash alike.
        return 2094431 + theUtil.hashCode( d_density ) + theUtil.hashCode( d_specificHeat )
            + theUtil.hashCode( d_initTemp );
    }
}
