package eltabex.domain.particle;

import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import melvotra.units.UnitDouble;

/**
 Pyrolysis of a fuel particle: it always evaporates, into the fuel, and
 burns with the given heat of combustion.
*/
public class FuelPyrolysis extends Pyrolysis
{
    static final long serialVersionUID = 1;

    public final UnitDouble d_heatOfCombustion;

    /**
     The Pyrolysis defaults, burning with 44600 kJ/kg.
    */
    public FuelPyrolysis()
    {
        this( new Pyrolysis(), SIUS.newud( 44600.0, UnitSystem.HEAT_OF_COMBUSTION ) );
    }

    private FuelPyrolysis( Pyrolysis p, UnitDouble heatOfCombustion )
    {
        this( p.d_meltingTemp, p.d_vapTemp, p.d_heatOfVap, heatOfCombustion );
    }

    public FuelPyrolysis( UnitDouble meltingTemp, UnitDouble vapTemp,
        UnitDouble heatOfVap, UnitDouble heatOfCombustion )
    {
        super( meltingTemp, true, vapTemp, heatOfVap, null );
        d_heatOfCombustion = heatOfCombustion;
    }

    public boolean equals( Object o )
    {
        return o instanceof FuelPyrolysis && super.equals( o )
            && d_heatOfCombustion.equals( ( ( FuelPyrolysis ) o ).d_heatOfCombustion );
    }

    public int hashCode()
    {
        return super.hashCode() + d_heatOfCombustion.hashCode();
    }
}
