/*
 * Records dependency edges between direct dependents and the objects they rely on. The
 * constructor's option flags choose which views are kept: a forward map from each dependent to its
 * targets, a reverse map from each target to its dependents, and a flat set of all targets; views
 * not asked for stay null. Callers pass root objects to take, each IDependent reports its edges
 * back through add, and add then calls take on every target, so the walk spreads through the whole
 * dependency graph. All maps and sets are built with a PtrHasher.
 */
package eltabex.domain.dependencies;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import eltabex.domain.IPyroObject;

import melvotra.util.PtrHasher;
import melvotra.util.theLinkedHashMap;
import melvotra.util.theLinkedHashSet;

public class DepSnapshot {

    public static final int COLLECT_FORWARD = 0x1;
    public static final int COLLECT_REVERSE = 0x2;
    public static final int COLLECT_DEPENDEDONS = 0x4;

    private final Set<IPyroObject> d_dependedOns;
    private final Map<IDirectDependent, Set<IPyroObject>> d_forward;
    private final Map<IPyroObject, Set<IDirectDependent>> d_reverse;

    public DepSnapshot(int options) {
        PtrHasher<Object> hasher = new PtrHasher<Object>();
        // An unrequested view stays null, which the asserts in the getters below check before
        // reading it.
        d_reverse = optionPresent(options, COLLECT_REVERSE) ? new theLinkedHashMap<IPyroObject,Set<IDirectDependent>>(hasher) : null;
        d_forward = optionPresent(options, COLLECT_FORWARD) ? new theLinkedHashMap<IDirectDependent,Set<IPyroObject>>(hasher) : null;
        d_dependedOns = optionPresent(options, COLLECT_DEPENDEDONS) ? new theLinkedHashSet<IPyroObject>(hasher) : null;
    }

    private boolean optionPresent(int options, int option) {
        // Every bit of the option must be set: with options 0x3, COLLECT_REVERSE (0x2) gives 0x3 &
        // 0x2 = 0x2, so true, while COLLECT_DEPENDEDONS (0x4) gives 0, so false.
        return (options & option) == option;
    }

    public void take(IDependent...deps) {
        for(IDependent dep: deps)
            take(dep);
    }

public void take(IDependent dep) {
        if(dep != null)
            dep.takeDepSnapshot(this);
    }

    public void take(Collection<?> deps) {
        // Elements are typed Object, so each one goes to take(Object), which skips anything that
        // is not an IDependent without complaint.
        for(Object dep: deps)
            take(dep);
    }

    public void take(Object obj) {
        if(obj instanceof IDependent)
            ((IDependent)obj).takeDepSnapshot(this);
    }

    public void add(IDirectDependent dep, IPyroObject... on) {
        add(dep, Arrays.asList(on));
    }

    public void add(IDirectDependent dep, Collection<? extends IPyroObject> on) {
        // The forward entry for dep is created even when on is empty, so a dependent with no
        // targets still shows up in getAllDependents.
        if(d_forward != null) {
            Set<IPyroObject> lst = d_forward.get(dep);
            if(lst == null) {
                lst = new theLinkedHashSet<IPyroObject>(new PtrHasher<IPyroObject>());
                d_forward.put(dep, lst);
            }
            for(IPyroObject obj: on) {
                if(obj == null) continue;
                lst.add(obj);
            }
        }
        if(d_reverse != null) {
            for(IPyroObject obj: on) {
                if(obj == null) continue;
                Set<IDirectDependent> lst = d_reverse.get(obj);
                if(lst == null) {
                    lst = new theLinkedHashSet<IDirectDependent>(new PtrHasher<IDirectDependent>());
                    d_reverse.put(obj, lst);
                }
                lst.add(dep);
            }
        }
        if(d_dependedOns != null) {
            for(IPyroObject obj: on) {
                if(obj == null) continue;
                d_dependedOns.add(obj);
            }
        }
        // Recursing into each target lets objects that are themselves dependents report their own
        // edges, so a single take on a root gathers everything reachable from it.
        for(IPyroObject obj: on) {
            if(obj == null) continue;
            take(obj);
        }
    }

    /**
     * the depended ons: objects that others depend on. Only available if COLLECT_DEPENDEDONS flag passed in.
     */
    public Set<IPyroObject> getAllDependedOn() { return d_dependedOns; }

    /**
     * the dependents: objects dependent on others. Only available if COLLECT_FORWARD flag passed in.
     */
    public Set<IDirectDependent> getAllDependents() {
        assert d_forward != null;
        return d_forward.keySet();
    }

    public Set<IDirectDependent> getDependents(IPyroObject obj) {
        assert d_reverse != null;
        Set<IDirectDependent> forObj =  d_reverse.get(obj);
        // A missing key gives a new empty set, so callers such as the replace task can loop
        // without a null check; a key that is present gives the stored set itself, not a copy.
        return forObj == null ? new HashSet<IDirectDependent>(0): forObj;
    }

    public boolean hasDependents(IPyroObject obj) {
        assert d_reverse != null;
        // Reverse entries are only created by add, so this is true only for objects that at least
        // one dependent has reported.
        return d_reverse.containsKey(obj);
    }

    public Map<IPyroObject,Set<IDirectDependent>> getReverseMap() {
        return d_reverse;
    }

    public Map<IDirectDependent,Set<IPyroObject>> getForwardMap() {
        return d_forward;
    }



}
