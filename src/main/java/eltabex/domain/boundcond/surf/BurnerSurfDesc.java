/*
 * Burner surface that combines a temperature regulation, a heat release and an optional particle
 * injection. Deserialization fills in a default temperature regulation when the stream lacks one.
 * Whether it uses mixture fraction follows from its heat release.
 */
package eltabex.domain.boundcond.surf;

import java.io.IOException;
import java.io.ObjectInputStream;

public class BurnerSurfDesc extends AOutFlowSurfDesc {
    
    static final long serialVersionUID = 0x01;
    
    /**
     * Left non-final so that readObject can assign a default after default deserialization.
     */
    public TempRegulation d_temperature;
    public final HeatRelease d_heatRelease;

    public BurnerSurfDesc() {
        this( new TempRegulation(), new HeatRelease(), null );
    }

    public BurnerSurfDesc( TempRegulation temperature, HeatRelease heatRelease, ParticleInjection partInj ) {
        super( partInj );
        d_temperature = temperature;
        d_heatRelease = heatRelease;
    }
    
    /**
     * Default field reading runs first; only then can a null temperature regulation be detected
     * and replaced.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
            
        stream.defaultReadObject();
        
        if( d_temperature == null ) {
            
            // missing from older serialized data
            
            d_temperature = new TempRegulation();
        }
    }

    @Override
    public boolean equals(Object obj) {

        if( ! (obj instanceof BurnerSurfDesc) ) {
            return false;
        }

        BurnerSurfDesc that = (BurnerSurfDesc) obj;

        // The readObject default keeps d_temperature non-null for deserialized objects, so it can
        // be dereferenced here.
        return  super.equals(obj)           &&
                d_temperature.equals(that.d_temperature)   &&
                d_heatRelease.equals(that.d_heatRelease);
    }
    
    /**
     * Delegates the answer to the heat release, which in turn delegates to its type.
     */
    @Override
    public boolean invokesMixFrac() { return d_heatRelease.invokesMixFrac(); }
}
