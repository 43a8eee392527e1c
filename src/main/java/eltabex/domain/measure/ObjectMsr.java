package eltabex.domain.measure;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Measures that can be applied to an object.
 * The {@link MsrCaps} of each measure are looked up in a registry keyed by the producer's class and the measure ID.
 */
public class ObjectMsr<T extends IMsrProducer> extends AMeasurement {
    static final long serialVersionUID = 1L;

    /**
     * Shared by every instance. The key holds both the producer class and the ID, so different
     * object types can reuse the same measure IDs.
     */
    private static final Map<CapsKey, ObjCaps> s_msrCaps = new HashMap<CapsKey, ObjCaps>();

    private final int d_id;
    private final T d_obj;

    public ObjectMsr(T obj, int id) {
        // Caps are looked up before the fields are set. If nothing was registered for this class
        // and ID, the HashMap lookup gives null to the superclass.
        super(retrieveCaps(obj, id));
        d_id = id;
        d_obj = obj;
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        // After the default fields are read, the caps are fetched again from the registry. The
        // producer's class and ID must therefore be registered in this process before any instance
        // is read.
        setCaps(retrieveCaps());
    }

    /** Registers the caps for the given producer type and measure ID. */
    public static void registerCaps(Class<? extends IMsrProducer> type, int id, String objType, String id_name, int unitType, int quantityType,
            int outputTypes, boolean mixFracOnly) {
        CapsKey key = new CapsKey(type,id);
        // Each class and ID pair is registered only once. With assertions off, a second
        // registration replaces the earlier caps.
        assert !s_msrCaps.containsKey(key);
        ObjCaps caps = new ObjCaps(objType, id_name, unitType, quantityType, outputTypes, mixFracOnly);
        s_msrCaps.put(key,caps);
    }

    /** Retrieves the caps registered for the producer's type and the measure ID. */
    public static <T2 extends IMsrProducer> MsrCaps retrieveCaps(T2 obj, int id) {
        // The key uses the runtime class of obj. Caps registered for a supertype do not match a
        // subclass, so they must be registered for the exact class.
        CapsKey key = new CapsKey(obj.getClass(),id);
        return s_msrCaps.get(key);
    }

    @Override
    protected MsrCaps retrieveCaps() {
        return retrieveCaps(d_obj,d_id);
    }

    @Override
    public int getID() {
        return d_id;
    }

    @Override
    public T getSource() {
        return d_obj;
    }

    protected String getObjType() {
        // The cast holds because registerCaps only ever stores ObjCaps.
        return ((ObjCaps)getCaps()).objType;
    }

    @Override
    public String getDescription() {
        // For example, objType "Obstruction" and name "Wall" give "[Obstruction: Wall] " followed
        // by the inherited description.
        return String.format("[%1$s: %2$s] %3$s",getObjType(),d_obj.getName(),super.getDescription());
    }

    @Override
    public int hashCode() {
        // Built from the same object and ID that equals compares, so equal measures hash alike.
        return 154139192 + d_obj.hashCode() + d_id;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof ObjectMsr))
            return false;
        ObjectMsr msr = (ObjectMsr)o;
        return d_id==msr.d_id && d_obj.equals(msr.d_obj);
    }

    /**
     * Measurement caps that also carry the type name of the measured object.
     */
    private static class ObjCaps extends MsrCaps {
        public final String objType;
        public ObjCaps(String objType, String id_name, int unitType, int quantityType,
        int outputTypes, boolean mixFracOnly) {
            super(id_name, unitType, quantityType, outputTypes, mixFracOnly);
            this.objType = objType;
        }
    }

    /**
     * Used for storing measurements in a registry, keeping track of both the ID and the object
     * that has this measurement ID. This is important in case two different object types share IDs.
     */
    private static class CapsKey {
        private final Class<? extends IMsrProducer> d_sourceType;
        private final int d_id;
        public CapsKey(Class<? extends IMsrProducer> sourceType, int id) {
            d_sourceType = sourceType;
            d_id = id;
        }
        @Override
        public int hashCode() {
            return d_id + d_sourceType.hashCode();
        }
        @Override
        public boolean equals(Object o) {
            // Only CapsKey instances may be compared. Any other argument fails the assertion, or
            // the cast when assertions are off.
            assert o instanceof CapsKey;
            CapsKey key = (CapsKey) o;
            return key == this || d_id == key.d_id && d_sourceType.equals(key.d_sourceType);
        }
    }
}
