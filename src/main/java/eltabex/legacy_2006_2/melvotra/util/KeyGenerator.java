/*
 * Issues integer keys and records which objects are registered under each key. generateKey reuses
 * keys pushed back by returnKey, most recent first, and otherwise counts upward from 1 until
 * MAX_KEY_VALUE is passed. Objects are held through weak references. Each map value is either one
 * WeakReference or, once two live objects share a key, a LinkedList of them, and every lookup
 * unwraps both forms. The map is a synchronized TreeMap, and the methods that change it are
 * synchronized on the generator.
 */
package eltabex.legacy_2006_2.melvotra.util;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

public class KeyGenerator {
    public static final int NO_KEY = 0;
    private static final int FIRST_KEY_VALUE = 1;
    private static final int MAX_KEY_VALUE = 0x00ffffff;  // 0x00ffffff = 16,777,215
    private static final int MAX_STACK_SIZE = 0x00040000; // 0x00040000 = 262,144

    private Stack<Integer> d_returnedKeys = new Stack<Integer>();
    /**
     * Raw-typed map from Integer key to a WeakReference or a LinkedList of WeakReference.
     * registerObject and unregisterObject keep a list only while it holds two or more references.
     */
    private Map d_objects = Collections.synchronizedMap(new TreeMap());

    private int d_nextKey = FIRST_KEY_VALUE;

    public KeyGenerator() {}

    /**
     * Returns the referent of the single reference, or of the list's first element. It gives null
     * for a null or unknown key, or when that first referent has been collected even if later list
     * entries are alive.
     */
    public Keyable getFirstObjectWithKey(Integer keyNum) {
        if (keyNum == null) {
            return null;
        }
        Object obj = d_objects.get(keyNum);

        if (obj instanceof WeakReference) {
            return (Keyable) ((WeakReference) obj).get();
        } else if (obj instanceof LinkedList) {
            return (Keyable) ((WeakReference) ((LinkedList) obj).get(0)).get();
        } else {
            return null;
        }
    }
    
    /**
	 * A convenience method to call getFirstObjectWithKey and then cast it.
     * @param keyNum Key associated with object to return
     * @param castType Type of object to cast to
     * @return the object associated with the key or null
     */
    @SuppressWarnings("unchecked")
	public <T> T getFirstObjectWithKey(Integer keyNum, Class<T> castType) {
		// Class.cast passes null through and throws ClassCastException when the object is not a
		// castType.
		return castType.cast(getFirstObjectWithKey(keyNum));
	}

    /**
     * Always returns a new Vector, empty for a null or unknown key. References whose objects were
     * collected add null elements.
     */
    public synchronized Collection getAllObjectsWithKey(Integer keyNum) {
        Vector vec = new Vector();
        Object obj;

        if (keyNum == null) {
            return vec;
        } else {
            obj = d_objects.get(keyNum);
            if (obj instanceof WeakReference) {
                vec.add(((WeakReference) obj).get());
            } else if (obj instanceof LinkedList) {
                for (WeakReference ref: (LinkedList<WeakReference>)obj) {
                    vec.add(ref.get());
                }
                return vec;
            }
            return vec;
        }
    }

    /**
     * Create a new, unused key
     */
    public synchronized Integer generateKey() {
        // Returned keys come first. If keys 1, 2 and 3 are issued and 2 is returned, the next
        // calls give 2 and then 4.
        Integer nextKey = null;
        if (d_returnedKeys.size() > 0) {
            nextKey = d_returnedKeys.pop();
        } else {
            if (d_nextKey > MAX_KEY_VALUE) {
                return null;
            } else {
                nextKey = new Integer(d_nextKey++);
            }
        }
        return nextKey;
    }

    public synchronized boolean returnKey(Integer key) {
        if (key == null) {
            return false;
        } else if (d_objects.get(key) != null) {
            return false;
        }

        d_objects.remove(key);
        d_returnedKeys.push(key);

        return checkStack();
    }

    /**
     * A first object is stored as a bare WeakReference. A second object, while the first is still
     * alive, turns the entry into a list of both, and later objects are appended in place. A bare
     * reference whose object was collected is simply replaced. Only a null key gives false.
     */
    public synchronized boolean registerObject(Object obj, Integer keyNum) {
        if (keyNum == null) {
            return false;
        }
        Object oldEntry;
        Object newEntry = new WeakReference(obj);

        oldEntry = d_objects.get(keyNum);
        if ((oldEntry instanceof WeakReference)
            && ((WeakReference) oldEntry).get() != null) {
            newEntry = new LinkedList();
            ((LinkedList) newEntry).add(oldEntry);
            ((LinkedList) newEntry).add(new WeakReference(obj));
        } else if (oldEntry instanceof LinkedList) {
            ((LinkedList) oldEntry).add(new WeakReference(obj));
            newEntry = null;
        }

        if (newEntry != null) {
            d_objects.put(keyNum, newEntry);
        }

        return true;
    }

    public synchronized boolean unregisterObject(Object obj, Integer keyNum) {
        LinkedList list;
        Object entry;

        if (keyNum == null) {
            return false;
        }
        entry = d_objects.get(keyNum);
        // A bare reference is removed without comparing its object to obj.
        if (entry instanceof WeakReference) {
            d_objects.remove(keyNum);
        } else if (entry instanceof LinkedList) {
            list = (LinkedList) entry;
            list.iterator();
            // Walks backwards so that removing index ii does not shift entries still to be
            // visited. Matching is by identity.
            for (int ii = list.size()-1; ii >= 0; ii--) {
                if (((WeakReference) list.get(ii)).get() == obj) {
                    list.remove(ii);
                }
            }
            // A list left with one reference collapses back to a bare reference, and an empty list
            // removes the key. This keeps the one-or-list form.
            if (list.size() == 1) {
                d_objects.put(keyNum, list.get(0));
            } else if (list.size() == 0) {
                d_objects.remove(keyNum);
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
