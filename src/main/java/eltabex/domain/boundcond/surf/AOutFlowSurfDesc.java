/*
 * Base for surface descriptions that may carry a particle injection, and hands that injection to
 * the dependency snapshot mechanism and to equality. Subclasses call super(partInj), then extend
 * takeDepSnapshot and equals with their own fields.
 */
package eltabex.domain.boundcond.surf;

import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.IDependent;

import melvotra.util.theUtil;

public abstract class AOutFlowSurfDesc implements ISurfDesc, IDependent {

    static final long serialVersionUID = 0x01;

    // nullable
    public final ParticleInjection d_partInj;

    /**
     * No particle injection by default.
     */
    public AOutFlowSurfDesc() {
        this( null );
    }
    
    public AOutFlowSurfDesc( ParticleInjection partInj ) {
        d_partInj = partInj;
    }

    @Override
    public void takeDepSnapshot( DepSnapshot depSnapshot ) {
        // The field is passed on even when null, so DepSnapshot.take receives whatever the
        // description holds.
        depSnapshot.take(d_partInj);
    }
    
    @Override
    public boolean equals(Object obj) {

        if( ! (obj instanceof AOutFlowSurfDesc) ) {
            return false;
        }

        AOutFlowSurfDesc that = (AOutFlowSurfDesc) obj;

        // Only the injection is compared here; subclasses add their own fields on top of this
        // check.
        return theUtil.equal(this.d_partInj, that.d_partInj);
    }
}
