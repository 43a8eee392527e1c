/*
 * Surface that blows air at a regulated temperature. It combines an AirFlow and a TempRegulation
 * with the optional particle injection inherited from AOutFlowSurfDesc, and it never reports
 * mixture fraction use.
 */
package eltabex.domain.boundcond.surf;

public class BlowerSurfDesc extends AOutFlowSurfDesc {
    
    static final long serialVersionUID = 0x01;

    public final AirFlow d_airFlow;
    public final TempRegulation d_tempReg;

    public BlowerSurfDesc() {
        // Defaults are a default temperature regulation, a default air flow and no particle
        // injection.
        this( new TempRegulation(), new AirFlow(), null );
    }

    /**
     * The constructor takes the temperature regulation before the air flow, which is the reverse
     * of the field order.
     */
    public BlowerSurfDesc( TempRegulation tempReg, AirFlow airFlow, ParticleInjection partInj ) {
        super( partInj );
        d_tempReg = tempReg;
        d_airFlow  = airFlow;
    }
    
    @Override
    public boolean equals(Object obj) {

        if( ! (obj instanceof BlowerSurfDesc) ) {
            return false;
        }
        else {

            BlowerSurfDesc that = (BlowerSurfDesc) obj;
            
            // Equality requires the same particle injection, checked by the superclass, plus equal
            // air flow and temperature regulation.
            return  super.equals(obj)                   &&
                    this.d_airFlow.equals(that.d_airFlow)    &&
                    this.d_tempReg.equals(that.d_tempReg);
        }
    }

    // methods

    @Override
    public boolean invokesMixFrac() { return false; }
}
