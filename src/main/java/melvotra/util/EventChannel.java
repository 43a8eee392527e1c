package melvotra.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A channel for events of a given object type. 
 * <p>
 * This class is used for in the controller classes as a way to keep track of what changes were made to the model during a sprite
 * round.  Multiple changes can be batch processed and modification changes to a set of objects can be classified by the "EVENT"
 * objects (see EVT* fields below).
 * <p>
 * Supported modifications are adds and removes, and optionally, modifications that are classified by EVT* "EVENT" objects.
 * There are three ways to add a change
 * <ol>
 * <li>Using added(obj)/added(obj[]/Collection(Obj)
 * <li>Using removed(obj)/removed(obj[]/Collection(Obj)
 * <li>Changed (obj, modifer) - if no modifier is given, then a general change is assumed.
 * </ol>
 * 
 * There are many methods to query the channel for queued changes.
 * 
 *
 * @param <ObjT> the type of object the channel handles
 */
public class EventChannel<ObjT> {
	/** General event indicating the object has changed without a way to test for it */
	public final static Object EVT_GENERAL = new Object();
	
	/**
	 * An object is never in both d_adds and d_removes, because added() and removed() first take it
	 * out of the other set. changed() ignores objects in d_adds.
	 */
	private Set<ObjT> d_adds = new theHashSet<ObjT>(new PtrHasher());
	private Set<ObjT> d_removes = new theHashSet<ObjT>(new PtrHasher());
	/**
	 * Keys are modifiers. A key stays only while its set is non-empty: addChangeTo always stores
	 * an object with a new key, and removeChangesTo drops emptied sets. So hasChangedObjs(m) and
	 * containsChange(m) agree.
	 */
	private Map<Object, Set<ObjT>> d_changeMap = new HashMap<Object, Set<ObjT>>();
	private final Class<ObjT> d_type;
	
	/** Creates an EventChannel that can handle the specified type
	 * 
	 * @param type - the objects the channel can handle
	 */
	public EventChannel(Class<ObjT> type) {
		d_type = type;
	}

	/**
	 * @return The class that the channel is operating on
	 */
	public Class<ObjT> getObjectType() {
		return d_type;
	}
	
	/**
	 * Gets if the channel handles a derived class of <code>c</code>
	 * 
	 * @param c super class to check to see if the channel will process
	 * @return true if the channel can process <code>c</code> otherwise false
	 */
	public boolean handlesSubType(Class c) {
		// True when d_type is c itself or a subtype of c. For example, a channel of Integer
		// handles Number.
		return c.isAssignableFrom(d_type);
	}
	
	/** Notifies the channel that an object has been added.
	 * 
	 * @param obj - the object that was added
	 * @return true if the object wasn't previously in the channel as an "added" object
	 */
	public boolean added(ObjT obj) {
		// An object removed and then added in the same round becomes a general change, and this
		// returns true.
		if (d_removes.remove(obj)) {
			//this isn't a new object, just reclassify it as changed
			return changed(obj);
		} else {
			d_adds.add(obj);
			return true;
		}
	}
	/** Notifies the channel that an object has been added.
	 * 
	 * @param obj - the objects added
	 * @return true if any object wasn't previously in the channel as an "added" object
	 */
	public boolean added(ObjT... objs) {
		boolean changed = false;
		for (ObjT o : objs) {
			if (added(o)) {
				changed = true;
			}
		}
		return changed;
	}
	
	/** Notifies the channel that several objects have been added.
	 * 
	 * @param objs - list of objects added
	 * @return true if any object wasn't previously in the channel as an "added" object
	 */
	public boolean added(Collection<? extends ObjT> objs) {
		boolean changed = false;
		for (ObjT o : objs) {
			if (added(o)) {
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Scans every modifier set, so cost grows with the number of modifiers.
	 */
	private void removeChangesTo(ObjT o) {
		Iterator<Map.Entry<Object,Set<ObjT>>> i = d_changeMap.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<Object,Set<ObjT>> e = i.next();
			Set<ObjT> s = e.getValue();
			if (s.remove(o) && s.isEmpty()) {
				//we just removed the last object from the set
				i.remove();
			}
		}
	}
	
	private void addChangeTo(ObjT o, Object modifier) {
		Set<ObjT> set = d_changeMap.get(modifier);
		if (set == null) {
			set = new theHashSet<ObjT>(new PtrHasher());
			d_changeMap.put(modifier, set);
		}
		set.add(o);
	}
	
	/** Notifies the channel that an object has been removed
	 * 
	 * @param obj - the removed object
	 * @return true if the object was not previously queued as an "added" object - effectively whether
	 * or not the removal changed anything
	 */
	public boolean removed(ObjT obj) {
		// An object added and then removed in the same round leaves no trace, and this returns
		// false. Otherwise its change entries are dropped, since the removal covers them.
		if (d_adds.remove(obj)) {
			//removed a new object
			//can't remove modification, all changes are removed when queing removed objects
			return false;
		} else {
			removeChangesTo(obj);
			d_removes.add(obj);
			return true;
		}
	}
	
	/** Notifies the channel that an object has been removed
	 * 
	 * @param obj - the removed objects
	 * @return true if any object was not previously queued as an "added" object - effectively whether
	 * or not the removal changed anything
	 */
	public boolean removed(ObjT... objs) {
		boolean changed = false;
		for (ObjT o : objs) {
			if (removed(o)) {
				changed = true;
			}
		}
		return changed;
	}
	
	/** Notifies the channel that an object has been removed
	 * 
	 * @param objs - list of object removed
	 * @return true if any object was not previously queued as an "added" object - effectively whether
	 * or not the removal changed anything
	 */
	public boolean removed(Collection<? extends ObjT> objs) {
		boolean changed = false;
		for (ObjT o : objs) {
			if (removed(o)) {
				changed = true;
			}
		}
		return changed;
	}
	
	/** Notifies the channel about a modification to an object
	 * 
	 * @param obj - the changed object
	 * @param modifiers - cause of the modification
	 * @return true if any the object wasn't already queued as an added object as change doesn't need to be tracked
	 */
	public boolean changed(ObjT obj, Object... modifiers) {
		// Changes to an object queued as added are not recorded. With no modifiers, EVT_GENERAL is
		// used.
		if (!d_adds.contains(obj)) {
			if (modifiers.length == 0) {
				addChangeTo(obj, EVT_GENERAL);
			} else {
				for (Object m : modifiers) {
					addChangeTo(obj, m);
				}
			}
			return true;
		}
		return false;
	}
	
	/** Notifies the channel about a modification to an object
	 * 
	 * @param objs - the changed objects
	 * @param modifiers - cause of the modification
	 * @return true if any the object wasn't already queued as an added object as change doesn't need to be tracked
	 */
	public boolean changed(Collection<? extends ObjT> objs, Object... modifiers) {
		boolean changed = false;
		for (ObjT o : objs) {
			if (changed(o, modifiers)) {
				changed = true;
			}
		}
		return changed;
	}
	
	/** Gets all added object events in the channel
	 * 
	 * @return The added objects
	 */
	public Set<ObjT> getAddedObjs() {
		// These are unmodifiable views over the live sets. They track later calls and are emptied
		// by eventDispatched.
		return Collections.unmodifiableSet(d_adds);
	}
	
	/** Gets all removed object events in the channel
	 * 
	 * @return The removed objects
	 */
	public Set<ObjT> getRemovedObjs() {
		return Collections.unmodifiableSet(d_removes);
	}
	
	/** Gets all changed object events in the channel organized by modifying event.
	 * 
	 * @return The changed objects organized by modifier
	 */
	public Map<Object,Set<ObjT>> getChanges() {
		// Only the map is read-only; the sets inside it are the channel's own.
		return Collections.unmodifiableMap(d_changeMap);
	}
	
	/** Test if there are any added object queued
	 * 
	 * @return true if there are added objects
	 */
	public boolean hasAddedObjs() {
		return !d_adds.isEmpty();
	}

	/** Test if there are any removed object queued
	 * 
	 * @return true if there are removed objects
	 */
	public boolean hasRemovedObjs() {
		return !d_removes.isEmpty();
	}
	
	/** Test there are any changed object queued
	 * 
	 * @return true if there are changed objects
	 */	
	public boolean hasChangedObjs() {
		return !d_changeMap.isEmpty();
	}
	
	/** Test if a specific modification event is contained within the channel
	 * 
	 * @param modifier is the modification event
	 * @return true if <code>modifier</code> is a modification cause in the event channel
	 */
	public boolean hasChangedObjs(Object modifier) {
		return d_changeMap.get(modifier) != null;
	}
	
	/** Gets changed objects queuned into the channel
	 * 
	 * @param modifiers - modification events for the returned changed objects.  If no parameters are specified, then
	 * all changed objects are returned
	 * @return a set of changed objects for the specified modifiers
	 */
	public Set<ObjT> getChangedObjs(Object... modifiers) {
		return getChangedObjs(new theHashSet<ObjT>(new PtrHasher()), modifiers);
	}

	/** Gets changed objects queuned into the channel
	 * 
	 * @param retVal - storage space for the method to put the changed objects into
	 * @param modifiers - modification events for the returned changed objects.  If no parameters are specified, then
	 * all changed objects are returned
	 * @return the passed in set containing changed objects for the specified modifiers
	 */
	public Set<ObjT> getChangedObjs(Set<ObjT> retVal, Object... modifiers) {
		// With no modifiers, every changed object is collected. Modifiers not in the channel are
		// skipped.
		if (modifiers.length == 0) {
			for (Set<ObjT> o : d_changeMap.values()) {
				retVal.addAll(o);
			}
		} else {
			for (Object m : modifiers) {
				Set<ObjT> o = d_changeMap.get(m);
				if (o != null) {
					retVal.addAll(o);
				}
			}
		}
		return retVal;
	}
	
	/** Gets changed objects queuned into the channel
	 * 
	 * @param modifier - the specified modifier to return changed objects for
	 * @return a set of changed objects for the specified modification.  If the modifier is not in the event channel
	 * an empty set is returned
	 */
	public Set<ObjT> getChangedObjs(Object modifier) {
		// Returns the channel's own set, not a copy, and a fresh empty set for an unknown
		// modifier. Java picks this overload over the varargs ones for any single argument, a Set
		// included.
		Set<ObjT> retVal = d_changeMap.get(modifier);
		if (retVal == null) {
			retVal = new HashSet<ObjT>(0);
		}
		return retVal;
	}

	/** Test if an object was changed in the channel
	 * 
	 * @param obj - the object to test for
	 * @return true if the object is in the change set
	 */
	public boolean isChanged(ObjT obj) {
		for (Set<ObjT> set : d_changeMap.values()) {
			if (set.contains(obj)) {
				return true;
			}
		}
		return false;
	}

	/** Tests if a particular modifier was notified as caused a change
	 * 
	 * @param modifier - the modification cause
	 * @return true if the modifier is in the event channel
	 */
	public boolean containsChange(Object modifier) {
		return d_changeMap.containsKey(modifier);
	}
	
	/** Test whether the channel has any events
	 * 
	 * @return true if the channel isn't empty
	 */
	public boolean hasChanged() {
		return !d_adds.isEmpty() || !d_removes.isEmpty() || !d_changeMap.isEmpty();
	}
	
	/** Test if the channel has only "added" object events
	 * 
	 * @return true if the channel contains only added object events
	 */
	public boolean areAddsOnly() {
		// False on an empty channel, as are areRemovesOnly and areChangesOnly.
		return !d_adds.isEmpty() && d_removes.isEmpty() && d_changeMap.isEmpty();
	}
	
	/** Test if the channel has only "removed" object events
	 * 
	 * @return true if the channel contains only removed object events
	 */
	public boolean areRemovesOnly() {
		return d_adds.isEmpty() && !d_removes.isEmpty() && d_changeMap.isEmpty();
	}
	
	/** Test if the channel has only "changed" object events
	 * 
	 * @return true if the channel contains only changed object events
	 */
	public boolean areChangesOnly() {
		return d_adds.isEmpty() && d_removes.isEmpty() && !d_changeMap.isEmpty();
	}
	
	/** Test if the specified modifier is the only modifier of the changed object events
	 * 
	 * @param change - the specified modifier
	 * @return true if the only change event of the channel is <code>change</code>
	 */
	public boolean areChangesExclusiveTo(Object change) {
		// True only when there is exactly one modifier and it is change, so it is false when
		// nothing changed.
		return d_changeMap.size() == 1 && d_changeMap.containsKey(change);
	}

	/** Test if all modifiers of the changed object events are among the specified modifiers
	 * 
	 * @param changes - the modifier to test againest
	 * @return true if the only changed object events in the channel are in <code>changes</code>, however
	 * more than modifier may be specified
	 */	
	public boolean areChangesExclusiveTo(Object... changes) {
		return areChangesExclusiveTo(Sets.fromArrayTHS(changes));
	}
	
	/** Test if all modifiers of the changed object events are inside <code>allow</code>
	 * 
	 * @param allow the modifiers to test against
	 * @return true if the only changed object events in the channel are in <code>allow</code>, however
	 * more than modifier may be specified
	 */
	public boolean areChangesExclusiveTo(Set<Object> allow) {
		// True when there are no changes at all. A Set<Object> argument picks this overload; any
		// other single argument is treated as one modifier.
		for (Object o : d_changeMap.keySet()) {
			if (!allow.contains(o)){
				return false;
			}
		}
		return true;
	}
	
	/** Clears the channel of all event data, generally called when a sprite event has been processed */
	protected void eventDispatched() {
		// Views returned earlier by getAddedObjs, getRemovedObjs and getChanges become empty too.
		d_adds.clear();
		d_removes.clear();
		d_changeMap.clear();
	}
}
