package eltabex.domain.particle;

import java.io.Serializable;

import eltabex.Intl;
import eltabex.domain.managers.ADepPyroUniqueMap;
import eltabex.domain.measure.Measurements;

/**
 A list of all named particles described in the EltaBex project. We can
 have a zero sized (no particles) list so particles are optional.

 <p><all-write></p>
*/

public class ParticleList
    extends ADepPyroUniqueMap<Particle> implements Serializable, Cloneable
{
    final static long serialVersionUID = 1;


    /**
     Standard fuel particle
     */
    public static final String FUEL = Intl.__( "Fuel" );

    /**
     Standard water particle
     */
    public static final String WATER = Intl.__( "Water" );



    public static final String TRACER = Intl.__( "Tracer" );

    private final Measurements d_measurements;



    public ParticleList( Measurements meas )
    {
        super( false );
        d_measurements = meas;
    }



    /**
     Add default particles i.e fuel, tracer and water.
    */
    public void addDefaults()
    {
        // These names use the same Intl lookups as FUEL, TRACER and WATER, so they match those
        // constants. Each task runs at once and goes through add below, which registers
        // measurements.
        taskAdd( new Particle( Intl.__( "Fuel" ), new FuelPartDesc() ) ).run();
        taskAdd( new Particle( Intl.__( "Tracer" ), new TracerPartDesc() ) ).run();
        taskAdd( new Particle( Intl.__( "Water" ), new WaterPartDesc() ) ).run();
    }



// PROTECTED METHODS

    @Override
    protected boolean add( Particle part )
    {
        // Measurements are registered only when the map accepted the particle, so a rejected add
        // registers nothing.
        boolean b = super.add( part );
        if ( b )
        {
            d_measurements.taskAddAll( part.getMeasurements() ).run();
        }
        return b;
    }



    @Override
    protected boolean remove( Particle part )
    {
        // Measurements are removed first, while the particle is still in the map.
        d_measurements.taskRemoveAll( part.getMeasurements(), null ).run();
        return super.remove( part );
    }

}
