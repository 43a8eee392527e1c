package melvotra.util;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This class allocates and registers keys which are used to uniquely identify
 * objects.
 */
public class KeyGenerator {

    /**
     * Issued keys run from 1 to 0xFFFFFF; 0 is never issued.
     */
    public static final int NO_KEY = 0;
    private static final int FIRST_KEY_VALUE = 1;
    private static final int MAX_KEY_VALUE = 0xFFFFFF;
    private static final int MAX_STACK_SIZE = 0x40000;

    private Stack<Integer> d_returnedKeys = new Stack<Integer>();
    // objects can be stored in three kinds of places:
    // 1) no objects: key maps to nothing
    // 2) one object: key maps to a WeakReference
    // 3) multiple objects: key maps to a LinkedList of WeakReferences
    private Map d_objects = Collections.synchronizedMap(
            new TreeMap<Integer, Object>());
    private int d_nextKey = FIRST_KEY_VALUE;


    /**
     * Entries hold weak references, so a registered object can be collected. Its slot then yields
     * null.
     */
    synchronized public Keyable getFirstObjectWithKey(Integer key) {
        if (key == null) return null;

        Object o = d_objects.get(key);

        if (o instanceof WeakReference) {
            // one object
            return (Keyable)((WeakReference)o).get();
        } else if (o instanceof LinkedList) {
            // multiple objects
            return (Keyable)((WeakReference)((LinkedList)o).get(0)).get();
        } else {
            // no objects
            return null;
        }
    }

    public <T> T getFirstObjectWithKey(Integer key, Class<T> type) {
        return type.cast(getFirstObjectWithKey(key));
    }

    /**
     * Never returns null; the result may contain nulls for collected objects.
     */
    synchronized public Collection getAllObjectsWithKey(Integer key) {
        Vector returnVector = new Vector();

        if (key == null) return returnVector;

        Object o = d_objects.get(key);

        if (o instanceof WeakReference) {
            // one object
            returnVector.add(((WeakReference)o).get());
        } else if (o instanceof LinkedList) {
            // multiple objects
            Iterator it = ((LinkedList)o).iterator();

            while (it.hasNext()) {
                returnVector.add(((WeakReference)it.next()).get());
            }
        }

        return returnVector;
    }

    /**
     * Returned keys are reused newest first, before fresh ones. Returns null once 0xFFFFFF has
     * been issued and none are returned.
     */
    synchronized public Integer generateKey() {

        Integer thisKey = null;

        if (d_returnedKeys.size() > 0) {
            // get key from returned-keys stack
            thisKey = d_returnedKeys.pop();

        } else {
            if (d_nextKey > MAX_KEY_VALUE) {
                // ran out of keys
                return null;
            } else {
                // generate new key
                thisKey = new Integer(d_nextKey++);
            }
        }

        return thisKey;
    }

    /**
     * Refused while any object is registered under key, so a key is pooled only after every holder
     * unregisters.
     */
    synchronized public boolean returnKey(Integer key) {

        if (key == null) return false;

        // make sure no objects have this key
        if (d_objects.get(key) != null) return false;

        // remove key from map
        d_objects.remove(key);

        // return key to stack
        d_returnedKeys.push(key);

        return checkStack();
    }

    /**
     * Refused for a null key. Registering the same object twice lists it twice.
     */
    synchronized public boolean registerObject(Object object, Integer key) {

        if (key == null) return false;

        Object stored = new WeakReference(object);
        Object oldStored = d_objects.get(key);

        if (oldStored instanceof WeakReference) {
            // A single entry whose object was collected is replaced instead of kept in a list.
            if (((WeakReference)oldStored).get() != null) {
                LinkedList ll = new LinkedList();
                ll.add(oldStored);
                ll.add(stored);
                stored = ll;
            }
        } else if (oldStored instanceof LinkedList) {
            ((LinkedList)oldStored).add(stored);
            // The existing list was extended in place, so no put is needed.
            stored = null;
        }

        if (stored != null) d_objects.put(key, stored);
        return true;
    }

    synchronized public boolean unregisterObject(Object object, Integer key) {

        if (key == null) return false;

        Object o = d_objects.get(key);

        // A single entry is removed whichever object is passed.
        if (o instanceof WeakReference) {
            d_objects.remove(key);
        } else if (o instanceof LinkedList) {
            LinkedList l = (LinkedList)o;
            WeakReference rf;

            // Walks backwards so that removing index i does not shift elements not yet visited.
            // A finalized object's own reference is already cleared, so when object is not found
            // one cleared reference is removed in its place.
            int cleared = -1;
            for (int i=l.size()-1; i>=0; i--) {
                rf = (WeakReference)l.get(i);
                if (rf.get() == object) {
                    l.remove(i);
                    cleared = -2;
                } else if (rf.get() == null && cleared == -1) {
                    cleared = i;
                }
            }
            if (cleared >= 0) l.remove(cleared);

            // Collapses back to a single reference, or to no entry, keeping the three storage
            // forms.
            if (l.size()==1) {
                d_objects.put(key, l.get(0));
            } else if (l.size()==0) {
                d_objects.remove(key);
            }
        } else {
            return false;
        }

        return checkStack();
    }

    private boolean checkStack() {
        return true;
    }
}
