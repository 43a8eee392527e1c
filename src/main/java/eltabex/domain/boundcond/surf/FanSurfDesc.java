/*
 * Fan surface described by an air flow alone; unlike the AOutFlowSurfDesc subclasses, it has no
 * particle injection and does not take part in dependency snapshots.
 */
package eltabex.domain.boundcond.surf;

public class FanSurfDesc implements ISurfDesc {

    // the air flow of a fan carries no species injection.

    static final long serialVersionUID = 0x01;

    public final AirFlow d_airFlow;

    public FanSurfDesc() {
        this( new AirFlow() );
    }

    public FanSurfDesc( AirFlow airFlow ) {
        d_airFlow = airFlow;
        // Checked only when assertions are enabled; the default AirFlow passes because NormalVel
        // defaults to a null injection list.
        assert d_airFlow.d_rate.specInj == null;
    }
    
    @Override
    public boolean equals(Object obj) {

        // The identity check short-circuits; otherwise only the air flows are compared.
        return  (this == obj)       ||
                 (   obj instanceof FanSurfDesc   &&
                     d_airFlow.equals( ((FanSurfDesc)obj).d_airFlow )   );
    }

    @Override
    public boolean invokesMixFrac() { return false; }
}
