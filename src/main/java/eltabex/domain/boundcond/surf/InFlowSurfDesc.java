package eltabex.domain.boundcond.surf;

/**
 * An air intake: a surface that takes air out of the domain. It has no temperature and injects
 * nothing.
 */
public class InFlowSurfDesc implements ISurfDesc {

    static final long serialVersionUID = 0x01;

    public final AirFlow d_airFlow;

    public InFlowSurfDesc() {
        this( new AirFlow() );
    }

    public InFlowSurfDesc( AirFlow airFlow ) {
        d_airFlow = airFlow;
    }

    @Override
    public boolean equals(Object obj) {
        return  obj instanceof InFlowSurfDesc   &&
                d_airFlow.equals( ((InFlowSurfDesc)obj).d_airFlow );
    }

    @Override
    public int hashCode() {
        // AirFlow keeps the identity hash, so a constant keeps equal descriptions hashing alike.
        return 1;
    }

    @Override
    public boolean invokesMixFrac() { return false; }
}
