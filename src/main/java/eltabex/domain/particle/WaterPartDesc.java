/*
 * Tags a massed particle description as water; it is otherwise identical to GenericPartDesc.
 */
package eltabex.domain.particle;

/**
 User described water particle

 <p><all-can-read></p>
*/
public class WaterPartDesc extends GenericPartDesc
{
    static final long serialVersionUID = 1;



    /**
     * Implicitly calls the base default: plain Pyrolysis, no coloring, 5000 drops per second.
     */
    public WaterPartDesc()
    {
    }



    public WaterPartDesc( ThermalProps thrmProps, Pyrolysis pyro,
        SizeDistribution size, Output out, IColoring coloring,
        int drops_sec )
    {
        super( thrmProps, pyro, size, out, coloring, drops_sec );
    }



    public boolean equals( Object obj )
    {
        return ( obj instanceof WaterPartDesc && super.equals( obj ) );
    }



    public int hashCode()
    {
        // The offset separates its hash from a base description with equal fields.
        return super.hashCode() + 140656618;
    }
}
