/*
 * Surface made of layered material that reacts, with an optional species injection list, an
 * optional particle injection and a burn-away flag. Dependency snapshots record the inherited
 * particle injection, the surface composition and the species injection list. Whether mixture
 * fraction is involved comes from the reaction.
 */
package eltabex.domain.boundcond.surf;

import eltabex.domain.dependencies.DepSnapshot;

import melvotra.util.theUtil;

public class LayeredSurfDesc extends AOutFlowSurfDesc {

    static final long serialVersionUID = 0x01;

    /**
     * Reaction model of the surface; the constructor accepts any Fuel.IReaction.
     */
    public final Fuel.IReaction d_iReac;
    public final SurfComposition d_surfComp;
    public final SpecInjList d_specInj;            // nullable

    /**
     * Burn-away flag, stored and compared but not used elsewhere in this class.
     */
    public final boolean d_burnAway;

    public LayeredSurfDesc() {
        // Defaults are a material reaction, a default composition, no species or particle
        // injection, and burn-away off.
        this( new Fuel.MaterialReac(), new SurfComposition(), null, null, false );
    }

    /**
     * The parameter order (reaction, composition, species, particles, burn-away) differs from the
     * assignment order, which has no effect because the assignments are independent.
     */
    public LayeredSurfDesc( Fuel.IReaction iReac, SurfComposition surfComp, SpecInjList specInj, ParticleInjection partInj, boolean burnAway ) {
        super( partInj );
        d_specInj = specInj;
        d_iReac = iReac;
        d_surfComp = surfComp;
        d_burnAway = burnAway;
    }

    @Override
    public void takeDepSnapshot( DepSnapshot depSnapshot ) {
        // Calling super first keeps the particle injection in the snapshot; the reaction itself is
        // not recorded.
        super.takeDepSnapshot(depSnapshot);
        depSnapshot.take( d_surfComp, d_specInj );
    }
    
    @Override
    public boolean equals(Object obj) {

        if( ! (obj instanceof LayeredSurfDesc) ) {
            return false;
        }

        LayeredSurfDesc that = (LayeredSurfDesc) obj;

        // The nullable species list uses theUtil.equal; the other reference fields must be
        // non-null.
        return  super.equals(obj)                                       &&
                this.d_iReac.equals(that.d_iReac)                          &&
                this.d_surfComp.equals(that.d_surfComp)               &&
                theUtil.equal(this.d_specInj, that.d_specInj)    &&
                this.d_burnAway == that.d_burnAway;
    }
    
    // methods
    
    @Override
    public boolean invokesMixFrac() { return d_iReac.invokesMixFrac(); }
}
