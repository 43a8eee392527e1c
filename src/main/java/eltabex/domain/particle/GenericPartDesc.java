/*
 * Holds the subparts describing a particle with mass: thermal properties, pyrolysis, size
 * distribution, output, an optional coloring and a drop rate. Equality and hashing combine all six
 * fields, and equality also needs the same runtime class, so fuel and water descriptions with
 * equal fields never match. Only the pyrolysis is given to a dependency snapshot, since it can
 * refer to a vaporization species.
 */
package eltabex.domain.particle;

import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDependent;

import melvotra.util.theUtil;

/**
 User described non-massless particle type. Base class for the fuel and
 water particle descriptions.
 
 <p><all-can-read></p>
*/
public class GenericPartDesc implements IParticleDesc, IDependent
{
    static final long serialVersionUID = 1;

    /**
     * The references are final, but the pyrolysis can still have its vaporization species
     * replaced.
     */
    public final ThermalProps d_thermalProps;
    public final Pyrolysis d_pyrolysis;
    public final SizeDistribution d_sizeDist;
    public final Output d_output;
    public final IColoring d_coloring;
    public final int d_dropsPerSec;



    public GenericPartDesc()
    {
        // Plain Pyrolysis melts at 0C and evaporates at 100C, with no coloring and 5000 drops per
        // second.
        this( new ThermalProps(), new Pyrolysis(), new SizeDistribution(),
            new Output(), null, 5000 );
    }



    public GenericPartDesc( ThermalProps thrmProps, Pyrolysis pyro,
        SizeDistribution size, Output out, IColoring coloring,
        int drops_sec )
    {
        d_thermalProps = thrmProps;
        d_pyrolysis = pyro;
        d_sizeDist = size;
        d_output = out;
        d_coloring = coloring;
        d_dropsPerSec = drops_sec;
    }



    /**
     As per IParticleDesc.isMassless()
     
     @see IParticleDesc#isMassless()
    */
    public boolean isMassless()
    {
        return false;
    }



    public boolean equals( Object obj )
    {
        // Comparing exact classes rather than using instanceof keeps equals symmetric between this
        // class and its subclasses.
        if ( obj == null || obj.getClass() != getClass() )
        {
            return false;
        }
        GenericPartDesc pd = ( GenericPartDesc ) obj;

        // Only the coloring may be null; every other subpart is dereferenced directly.
        return ( d_thermalProps.equals( pd.d_thermalProps ) && d_pyrolysis
            .equals( pd.d_pyrolysis )
            && d_sizeDist.equals( pd.d_sizeDist ) && d_output.equals( pd.d_output )
            && theUtil.equal( d_coloring, pd.d_coloring ) && d_dropsPerSec == pd.d_dropsPerSec );
    }



    public int hashCode()
    {
        // A plain sum of the field hashes, so equal descriptions always give equal hashes.
        return 36973140 + d_thermalProps.hashCode() + d_pyrolysis.hashCode()
            + d_sizeDist.hashCode() + d_output.hashCode()
            + theUtil.hashCode( d_coloring ) + d_dropsPerSec;
    }



    public boolean invokesMixFrac()
    {
        return false;
    }



    public void takeDepSnapshot( DepSnapshot snapshot )
    {
        snapshot.take( d_pyrolysis );
    }
}
