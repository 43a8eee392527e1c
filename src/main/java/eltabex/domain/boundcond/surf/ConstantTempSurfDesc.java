/*
 * Surface held at a regulated temperature, with an optional particle injection inherited from
 * AOutFlowSurfDesc; it never reports mixture fraction use.
 */
package eltabex.domain.boundcond.surf;

public class ConstantTempSurfDesc extends AOutFlowSurfDesc {

    static final long serialVersionUID = 0x01;

    public final TempRegulation d_tempReg;

    public ConstantTempSurfDesc() {
        // Default temperature regulation with no particle injection.
        this( new TempRegulation(), null );
    }

    public ConstantTempSurfDesc( TempRegulation tempReg, ParticleInjection partInj ) {
        super( partInj );
        d_tempReg = tempReg;
    }
    
    @Override
    public boolean equals(Object obj) {

        if( ! (obj instanceof ConstantTempSurfDesc) ) {
            return false;
        }
        else {

            ConstantTempSurfDesc that = (ConstantTempSurfDesc) obj;

            // Equal only when the injections and the temperature regulations both match.
            return  super.equals(obj)          &&
                    this.d_tempReg.equals(that.d_tempReg);
        }
    }
    
    // methods

    @Override
    public boolean invokesMixFrac() { return false; }
}
