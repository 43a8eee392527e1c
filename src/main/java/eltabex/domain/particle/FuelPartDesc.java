/*
 * Tags a massed particle description as fuel, which makes the simulation solve for mixture
 * fraction.
 */
package eltabex.domain.particle;

/**
 User described fuel particle
 
 <p><all-can-read></p>
*/
public class FuelPartDesc extends GenericPartDesc
{
    static final long serialVersionUID = 1;



    public FuelPartDesc()
    {
        // Defaults differ from the base only in using FuelPyrolysis, with no coloring and 5000
        // drops per second.
        super( new ThermalProps(), new FuelPyrolysis(), new SizeDistribution(),
            new Output(), null, 5000 );
    }



    public FuelPartDesc( ThermalProps thrmProps, FuelPyrolysis pyro,
        SizeDistribution size, Output out, IColoring coloring,
        int drops_sec )
    {
        super( thrmProps, pyro, size, out, coloring, drops_sec );
    }



    @Override
    public boolean equals( Object obj )
    {
        return ( obj instanceof FuelPartDesc && super.equals( obj ) );
    }



    @Override
    public int hashCode()
    {
        // The constant offset makes the hash differ from the base hash for the same field values.
        return super.hashCode() + 9632318;
    }



    public boolean invokesMixFrac()
    {
        return true;
    }
}
