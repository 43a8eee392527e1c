package eltabex.domain.measure;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melvotra.util.EmptyTask;
import melvotra.util.Task;

/**
 * Encapsulates a measurement that does not depend on any objects in the simulation.
 * An ID number is used to store and look up the {@link MsrCaps} of the measurement.
 */
public class StaticMsr extends AMeasurement implements IMsrProducer {
    static final long serialVersionUID = 1L;

    /**
     * This ID space is separate from the registry in ObjectMsr.
     */
    private static Map<Integer,MsrCaps> s_msrCaps = new HashMap<Integer, MsrCaps>();

    private final int d_id;


    public StaticMsr(int id, String defaultName, int unitType, int quantityType, int outputTypes) {
        // Measures built this way do not need the mixture fraction model.
        this(id,defaultName,unitType,quantityType,outputTypes,false);
    }

    public StaticMsr(int id, String defaultName, int unitType, int quantityType, int outputTypes,boolean mixFracOnly) {
        // Constructing a measure also registers its caps. Each ID may be constructed only once per
        // process; a second one trips the assertion or, with assertions off, replaces the caps.
        super(registerCaps(id,defaultName, unitType, quantityType, outputTypes,mixFracOnly));
        d_id = id;
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        // Caps are found again by ID, so the constructor for that ID must have run before an
        // instance is read.
        setCaps(retrieveCaps());
    }

    /**
     * Registers the caps of a measure that is not associated with a particular object.
     * @param id The measurement ID.
     * @param name The human readable name of the measure.
     */
    private static MsrCaps registerCaps(int id, String name, int unitType, int quantityType, int outputTypes,boolean mixFracOnly) {
        assert !s_msrCaps.containsKey(id) : "Each ID should only be registered once";
        MsrCaps caps = new MsrCaps(name, unitType, quantityType, outputTypes, mixFracOnly);
        s_msrCaps.put(id,caps);
        return caps;
    }

    /**
     * Retrieves the caps from the registered group associated with this measurement.
     */
    protected MsrCaps retrieveCaps() {
        return s_msrCaps.get(d_id);
    }

    @Override
    public int hashCode() {
        // Depends only on the ID, matching equals.
        return -1843181574 + d_id;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        return o instanceof StaticMsr && d_id == ((StaticMsr)o).d_id;
    }

    @Override
    public IMsrProducer getSource() {
        // A static measure is its own producer, so dependency snapshots record the measure itself.
        return this;
    }

    @Override
    public ObjectMsr getMeasurement(int id) {
        // A static measure has no per-object measures.
        return null;
    }

    @Override
    public List<? extends ObjectMsr> getMeasurements() {
        return Collections.emptyList();
    }

    public String getMsrName(ObjectMsr msr) {
        return "";
    }

    public String getTypeName() {
        return "";
    }

    @Override
    public Task taskSetName(String newName) {
        return EmptyTask.INSTANCE;
    }

}
