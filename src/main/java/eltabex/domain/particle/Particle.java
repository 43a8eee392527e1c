/*
 * A named particle type that wraps a replaceable description and fires a change event whenever its
 * note or description is set. A static initializer registers seven measurement kinds when the
 * class loads, and massless particles expose none of them. Equality adds a description comparison
 * to the base class's, and the dependency snapshot is handed the description.
 */
package eltabex.domain.particle;

import java.util.Collections;
import java.util.List;

import eltabex.Intl;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDependent;
import eltabex.domain.measure.IMsrProducer;
import eltabex.domain.measure.Measurement;
import eltabex.domain.measure.ObjectMsr;
import eltabex.domain.measure.Util;
import eltabex.unitsystem.UnitSystem;

/**
 Particle
 A named particle type. Its description holds the physical properties
 of the particle.
 
 <p><all-can-read></p>
 <p><requires-attrs>Particles</requires-attrs></p>
*/
public class Particle
    extends NamedPyroObject
    implements IMsrProducer, IDependent
{
    static final long serialVersionUID = 1;


    /**
     * Measurement IDs run from 0 to 6, and MAX_MSRS is the number of them.
     */
    public static final int MSR_ACMPUA = 0;
    public static final int MSR_CPUA = 1;
    public static final int MSR_MASS_FLUX_X = 2;
    public static final int MSR_MASS_FLUX_Y = 3;
    public static final int MSR_MASS_FLUX_Z = 4;
    public static final int MSR_MPUA = 5;
    public static final int MSR_MPUV = 6;
    public static final int MAX_MSRS = 7;
    
    /**
     * Null means no note; getFYI turns it into an empty string.
     */
    private String d_fyi; // optional
    private IParticleDesc d_desc;



    public Particle( String name )
    {
        // The default description has mass, so the particle gets measurements.
        this( name, new GenericPartDesc() );
    }



    public Particle( String name, IParticleDesc data )
    {
        super( name );
        d_desc = data;
    }



    public String getFYI()
    {
        return d_fyi == null ? "" : d_fyi;
    }



    public void setFYI( String fyi )
    {
        d_fyi = fyi;
        changedEvt();
    }



    public Object clone()
    {
        return super.clone();
    }



    public boolean equals( Object o )
    {
        if ( o == this )
        {
            return true;
        }
        // The identity check skips the base and description comparisons when both sides are the
        // same object.
        return super.equals( o ) && propEquals( o );
    }



    public boolean propEquals( Object o )
    {
        // Only the descriptions are compared, not the name; d_desc must be non-null.
        return o == this || o instanceof Particle && d_desc.equals( ( ( Particle ) o ).d_desc );
    }



    public int propHash()
    {
        return d_desc.hashCode();
    }



    public IParticleDesc getDescription()
    {
        return d_desc;
    }

    /**
     Set the part description. The replaced description must have the same
     isMassless() value as the previous one.
     
     @param desc New description
    */

    public void setDescription( IParticleDesc desc )
    {
        // ParticleList adds and removes a particle's measurements according to isMassless, so
        // changing it would leave that list out of step; the check runs only when assertions are
        // enabled.
        assert d_desc.isMassless() == desc.isMassless();
        d_desc = desc;
        changedEvt();
    }



    /**
     True if the particle has a massless type
    */
    public boolean isMassless()
    {
        return d_desc.isMassless();
    }



    /**
     True if this is a water particle
    */
    public boolean isWater()
    {
        return d_desc instanceof WaterPartDesc;
    }



    /**
     True if this is a fuel particle
    */
    public boolean isFuel()
    {
        return d_desc instanceof FuelPartDesc;
    }



    /**
     True if this is a generic particle
    */
    public boolean isGeneric()
    {
        // Fuel and water descriptions subclass GenericPartDesc, so this is also true for them;
        // among these descriptions it is false only for a tracer.
        return d_desc instanceof GenericPartDesc;
    }



    static {
        // Runs once when the class loads, so the capabilities exist before any measurement is
        // requested.
        registerMsrCaps ();
    }



    private static void registerMsrCaps()
    {
        // Per-area quantities are registered as SOLID and flux and volume quantities as GAS.
        registerMsrCaps( MSR_ACMPUA, Intl.__( "Accumulated Mass Per Unit Area" ),
            UnitSystem.SURFACE_DENSITY, Measurement.SOLID, 0x870011 );

        registerMsrCaps( MSR_CPUA, Intl.__( "Cooling Per Unit Area" ),
            UnitSystem.HEAT_FLUX, Measurement.SOLID, 0x870011 );

        registerMsrCaps( MSR_MASS_FLUX_X, Intl.__( "Mass Flux of Droplets in X Direction" ),
            UnitSystem.MASS_FLUX, Measurement.GAS, 0x5F00C0 );

        registerMsrCaps( MSR_MASS_FLUX_Y, Intl.__( "Mass Flux of Droplets in Y Direction" ),
            UnitSystem.MASS_FLUX, Measurement.GAS, 0x5F00C0 );

        registerMsrCaps( MSR_MASS_FLUX_Z, Intl.__( "Mass Flux of Droplets in Z Direction" ),
            UnitSystem.MASS_FLUX, Measurement.GAS, 0x5F00C0 );

        registerMsrCaps( MSR_MPUA, Intl.__( "Mass Per Unit Area" ),
            UnitSystem.SURFACE_DENSITY, Measurement.SOLID, 0x870011 );

        registerMsrCaps( MSR_MPUV, Intl.__( "Mass Per Unit Volume" ),
            UnitSystem.DENSITY, Measurement.GAS, 0x3F00C1 );
    }



    private static void registerMsrCaps( int msr_ID, String name, int unitType,
        int quantityType, int outputTypes )
    {
        // Every capability is filed under Particle.class with the label "Particle" and a false
        // final flag.
        ObjectMsr.registerCaps( Particle.class, msr_ID, Intl.__( "Particle" ),
            name, unitType, quantityType, outputTypes, false );
    }



    public List<ObjectMsr<Particle>> getMeasurements()
    {
        if ( isMassless() )
        {
            // Massless particles get the shared immutable empty list, so callers must not add to
            // it.
            return Collections.EMPTY_LIST;
        }
        return Util.getMeasurements( this, MAX_MSRS );
    }



    public ObjectMsr getMeasurement( int type )
    {
        // A new ObjectMsr is built on each call, and the type is not range-checked here.
        return isMassless() ? null : new ObjectMsr<Particle>( this, type );
    }



    public boolean invokesMixFrac()
    {
        // Among these descriptions, only a fuel description returns true.
        return d_desc.invokesMixFrac();
    }



    public void takeDepSnapshot( DepSnapshot snapshot )
    {
        // A generic description in turn passes its pyrolysis on to the snapshot.
        snapshot.take(d_desc);
    }
}
