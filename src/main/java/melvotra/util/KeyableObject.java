/*
 * Gives every instance a key from the shared KEY_GENERATOR at construction and registers the
 * instance under it. The registration is kept in step when the key changes, when the object is
 * cloned or deserialized, and when it is finalized.
 */
package melvotra.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Base class for objects which have guaranteed unique keys.
 */
public class KeyableObject implements Serializable, Keyable, Cloneable {

    static final long serialVersionUID = 1L;

    public static KeyGenerator KEY_GENERATOR = new KeyGenerator();
    
    /**
     * Transient, so a deserialized copy starts with null and readObject allocates a fresh key.
     */
    private transient Integer d_key = null;

    public KeyableObject() {
        ensureKeyed();
    }

    protected void ensureKeyed() {

        if (d_key != null) KEY_GENERATOR.unregisterObject(this, d_key);

        d_key = KEY_GENERATOR.generateKey();

        KEY_GENERATOR.registerObject(this, d_key);
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // keys are not serialized, so set up new key now
        ensureKeyed();
    }

    // returns key to pool
    protected void finalize() throws Throwable {
        KEY_GENERATOR.unregisterObject(this, d_key);
        KEY_GENERATOR.returnKey(d_key);
        d_key = null;
    }

    public void setKey(Integer key) {
        // Setting the current key again does nothing. Otherwise the old key goes back to the pool,
        // and returnKey accepts it only once nothing is registered under it.
        if (key != null && key.equals(d_key)) return;
        KEY_GENERATOR.unregisterObject(this, d_key);
        KEY_GENERATOR.returnKey(d_key);
        d_key = key;
        KEY_GENERATOR.registerObject(this, d_key);
    }

    public Integer getKey() {
        return d_key;
    }

    public Object clone() {
        KeyableObject obj = null;

        try {
            obj = (KeyableObject)super.clone();
            obj.d_key = null;
            obj.ensureKeyed();
        } catch (CloneNotSupportedException e) {}

        return obj;
    }
}
