package eltabex.domain.particle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Set;

import org.jscience.physics.units.SI;

import eltabex.domain.ExSpec;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.Util;

import melvotra.units.UnitDouble;
import melvotra.util.EmptyTask;
import melvotra.util.Task;
import melvotra.util.theUtil;

/**
 Change of state data for particles. Equivalent terms - phase transformation, 
 pyrolysis, evaporation, gasification
 
 <p><delete>ExSpec</delete></p>
 <p><fds></p>
 <p><all-can-read></p>
*/
public class Pyrolysis
    implements Serializable, IDirectDependent
{
    static final long serialVersionUID = 1;

// PUBLIC METHODS

    /** 
     Object's melting temperature. Defaults to 0C.
    */
    public final UnitDouble d_meltingTemp;


    /**
     * Not final, so readObject can preset it before default deserialization.
     */
    private boolean d_evaporate;

    /**
     If this transformation involves evaporation, then this provides
     the evaporation temperature
    */
    public final UnitDouble d_vapTemp;


    /*
     If this transformation involves evaporation, then this provides
     the heat of vaporization
    */
    public final UnitDouble d_heatOfVap;
    /**
     * Not final, so taskReplaceDep can swap in a replacement species.
     */
    private ExSpec d_vapSpec;



    /**
     Default ctor. Melts at 0C and evaporates at 100C with no
     vaporization species.
    */
    public Pyrolysis()
    {
        // Melts at 0 °C and evaporates at 100 °C. The heat of vaporization is 2259, built through
        // SIUS.newud. There is no vaporization species.
        this( new UnitDouble( 0.0, SI.CELSIUS ), true, new UnitDouble( 100,
            SI.CELSIUS ), SIUS
            .newud( 2259, UnitSystem.HEAT_OF_VAPORIZATION ), null );
    }



    /**
     Ctor
     
     @param meltingTemp The object's melting temperature.
     @param evaporate Whether the object evaporates.
     @param vapTemp The object's vaporization temperature. May be null if
         not evaporating.
     @param heatOfVap The heat of vaporization. May be null if not evaporating.
     @param vapSpec Species to which the object transitions when it
         vaporizes. May be null.
    */
    protected Pyrolysis( UnitDouble meltingTemp, boolean evaporate,
        UnitDouble vapTemp, UnitDouble heatOfVap, ExSpec vapSpec )
    {
        d_meltingTemp = meltingTemp;
        d_evaporate = evaporate;
        d_vapTemp = vapTemp;
        d_heatOfVap = heatOfVap;
        d_vapSpec = vapSpec;
        // Checked only with assertions enabled, and only after the fields are assigned.
        // d_meltingTemp must be non-null, because equals and hashCode call into it.
        assert ( evaporate == false || ( vapTemp != null && heatOfVap != null ) ) : "If "
            + "evaporation is turned on, the vaporazation temperature "
            + "and heat of vaporazation must be specified";
    }
    
    /**
     * The constructor is protected, so these factories are the public way to build one. evapOff
     * leaves all vaporization fields null.
     */
    public static Pyrolysis evapOff( UnitDouble meltingTemp )
    {
        return new Pyrolysis( meltingTemp, false, null, null, null );
    }
    
    public static Pyrolysis evapOn( UnitDouble meltingTemp, UnitDouble vapTemp, 
        UnitDouble heatOfVap, ExSpec vapSpec )
    {
        return new Pyrolysis( meltingTemp, true, vapTemp, heatOfVap, vapSpec );
    }



    public boolean equals( Object o )
    {
        if ( !( o instanceof Pyrolysis ) )
        {
            return false;
        }

        Pyrolysis ps = ( Pyrolysis ) o;

        // The vaporization fields may be null when evaporation is off, so they are compared
        // through theUtil.
        return ( d_meltingTemp.equals( ps.d_meltingTemp )
            && d_evaporate == ps.d_evaporate && 
            theUtil.equal( d_vapTemp, ps.d_vapTemp ) 
            && theUtil.equal( d_heatOfVap, ps.d_heatOfVap )
            && theUtil.equal( d_vapSpec, ps.d_vapSpec ) );
    }



    public int hashCode()
    {
        return 1648883510 + d_meltingTemp.hashCode() + theUtil.hashCode( d_evaporate )
            + theUtil.hashCode( d_vapTemp ) + theUtil.hashCode( d_heatOfVap ) 
            + theUtil.hashCode( d_vapSpec );
    }

    
    
    private void readObject( ObjectInputStream in ) 
        throws IOException, ClassNotFoundException
    {
        // Older data lacks this field and was treated as always true,
        // so default to that.
        d_evaporate = true;
        // Order matters: the default is set first, and defaultReadObject overwrites it whenever
        // the stream carries the field.
        in.defaultReadObject();
    }

    
    
    public boolean evaporates()
    {
        return d_evaporate;
    }
    
    
    
    public ExSpec getVaporizationSpecies()
    {
        return d_vapSpec;
    }
    
    
    
// INTERFACE METHODS (IDirectDependent)
    
    public <T extends IPyroObject> 
        void removeInvalidReplacements( T srcObj, Set<T> replacements )
    {
        // Only ExSpec objects may replace the vaporization species; all other candidates are
        // dropped.
        Util.removeAllNotOfType(replacements, ExSpec.class, false);
    }
        
        
    
    public Task taskReplaceDep( IPyroObject srcObj, IPyroObject destObj )
    {
        // Identity test: nothing happens unless the source is the current vaporization species.
        if (srcObj != d_vapSpec) {
            return EmptyTask.INSTANCE;
        }
        
        return new AReplaceRefTask<ExSpec>(srcObj, destObj)
        {
            protected void set( ExSpec replacement )
            {
                // Mutates this object, which changes its equals and hashCode and those of any
                // description holding it.
                d_vapSpec = replacement;
            }
        };
    }
    
    
    
    public void takeDepSnapshot( DepSnapshot snapshot )
    {
        // Records this object's dependency on its vaporization species.
        snapshot.add( this, d_vapSpec );
    }
}
