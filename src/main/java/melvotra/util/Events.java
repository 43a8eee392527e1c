/*
 * Tracks additions, removals and changes of objects in one EventChannel per exact runtime class,
 * and notifies registered observers once a change is recorded. Each reporting method routes
 * objects to their channel through getSpecificChannel and hands the outcome to tryChange, which
 * marks a change pending and dispatches at once unless paused. pause and resume nest. A change
 * reported under a listening pause is dispatched when resume brings the depth back to zero, while
 * reports made under a non-listening pause are dropped. After observers are updated, every channel
 * is told it was dispatched.
 */
package melvotra.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Events {

    private final Set<IEventObserver> d_observers;
    private final Map<Class, EventChannel> d_typeChannelMap;
    /**
     * Maps each class, superclass or interface to the channels of every exact class registered
     * beneath it; associateSuperclassesWithChannel fills it and getAffectedChannels reads it.
     */
    private final Map<Class, Set<EventChannel>> d_superclassChannelMap;
    private int d_pauseCounter = 0;
    private boolean d_listening = true;
    /**
     * Depth of the innermost pause made while listening. Deeper pauses sit under one made with
     * listening off, and resume turns listening back on when the depth falls back to this value.
     */
    private int d_lastListeningPos = 0;
    private boolean d_changed = false;
    /**
     * Held during a dispatch, so a change reported from an observer's update cannot start a nested
     * dispatch; that nested call returns false.
     */
    private boolean d_tryFireLock = false;

    public Events() {
        d_observers = new WeakHashSet<IEventObserver>();
        d_typeChannelMap = new HashMap<Class, EventChannel>();
        d_superclassChannelMap = new HashMap<Class, Set<EventChannel>>();
    }

    public void addObserver(IEventObserver observer) {
        d_observers.add(observer);
    }

    public void removeObserver(IEventObserver observer) {
        d_observers.remove(observer);
    }

    public void clearObservers() {
        d_observers.clear();
    }

    public void resetEvents() {
        d_typeChannelMap.clear();
        d_superclassChannelMap.clear();
    }

    /**
     * Returns changed channels registered under type, which covers channels for every subclass or
     * implementor of it. Channels also registered under any excluded type are removed. An unknown
     * type gives an empty set.
     */
    public Set<EventChannel> getAffectedChannels(Class type, Class... excludedTypes) {
        Set<EventChannel> hits = new theHashSet<EventChannel>(new PtrHasher());

        Set<EventChannel> channels = d_superclassChannelMap.get(type);

        if (channels != null) {
            for (EventChannel channel : channels) {
                if (channel.hasChanged()) {
                    hits.add(channel);
                }
            }
        }

        for (Class excludedType : excludedTypes) {
            channels = d_superclassChannelMap.get(excludedType);
            if (channels != null) {
                hits.removeAll(channels);
            }
        }

        return hits;
    }

    public void pause() {
        pause(true);
    }

    /**
     * Example: pause(true) sets depth 1 and mark 1. pause(false) then sets depth 2 and turns
     * listening off. Another pause(true) gives depth 3 but returns early, so listening stays off
     * and the mark stays 1.
     */
    public void pause(boolean listening) {
        d_pauseCounter++;
        if (!d_listening) {
            return;
        }

        d_listening = listening;
        if (d_listening) d_lastListeningPos = d_pauseCounter;
    }

    /**
     * Continuing the example in pause: resume from depth 3 gives 2 and returns false. From 2 it
     * gives 1, which equals the mark, so listening returns. From 1, both depth and mark drop to 0
     * and any pending change is dispatched.
     */
    public boolean resume() {
        assert d_pauseCounter > 0;

        if (d_pauseCounter > d_lastListeningPos) {
            d_pauseCounter--;
            if (d_pauseCounter == d_lastListeningPos) d_listening = true;
            // changes were not recorded while not listening, so nothing to fire
            return false;
        }

        d_pauseCounter--;
        d_lastListeningPos--;

        // we were listening, so do the event dispatch
        return tryFireNotification();
    }

    public boolean willFireOnResume() {
        return d_pauseCounter == 1 && d_changed;
    }

    private boolean tryFireNotification() {
        if (d_pauseCounter == 0 && d_changed) {
            if (d_tryFireLock) return false;
            d_tryFireLock = true;
            fireNotification();

            // handle "dispatched" event on all channels
            for (EventChannel channel : d_typeChannelMap.values()) {
                channel.eventDispatched();
            }
            d_changed = false;
            d_tryFireLock = false;
            return true;
        }

        return false;
    }

    protected void fireNotification() {
        for (IEventObserver observer : d_observers) {
            observer.update(this);
        }
    }

    public Collection<EventChannel> getChannels() {
        return d_typeChannelMap.values();
    }

    /**
     * Returns false without recording anything while not listening; otherwise returns true only if
     * the change was dispatched right away, which needs depth zero.
     */
    public boolean added(Object addition) {
        if (!d_listening) return false;
        return tryChange(getSpecificChannel(addition).added(addition));
    }

    public boolean added(Object... additions) {
        if (!d_listening) return false;
        boolean changed = false;

        for (Object addition : additions) {
            if (getSpecificChannel(addition).added(addition)) changed = true;
        }

        return tryChange(changed);
    }

    public boolean added(Collection<?> additions) {
        if (!d_listening) return false;

        boolean changed = false;

        for (Object addition : additions) {
            if (getSpecificChannel(addition).added(addition)) changed = true;
        }

        return tryChange(changed);
    }

    public boolean removed(Object removed) {
        if (!d_listening) return false;
        return tryChange(getSpecificChannel(removed).removed(removed));
    }

    public boolean removed(Object... removed) {
        if (!d_listening) return false;

        boolean changed = false;

        for (Object remove : removed) {
            if (getSpecificChannel(remove).removed(remove)) changed = true;
        }

        return tryChange(changed);
    }

    public boolean removed(Collection<?> removed) {
        if (!d_listening) return false;

        boolean changed = false;

        for (Object remove : removed) {
            if (getSpecificChannel(remove).removed(remove)) changed = true;
        }

        return tryChange(changed);
    }

    public boolean changed(Object changed, Object... details) {
        if (!d_listening) return false;
        return tryChange(getSpecificChannel(changed).changed(changed, details));
    }

    public boolean changed(Collection<?> changed, Object... details) {
        if (!d_listening) return false;

        boolean fire = false;

        for (Object change : changed) {
            if (getSpecificChannel(change).changed(change, details)) fire = true;
        }

        return tryChange(fire);
    }

    /**
     * The first object of a class creates its channel and links it under every supertype, so later
     * lookups are one map access; a null object throws NullPointerException from getClass.
     */
    private EventChannel getSpecificChannel(Object object) {
        Class type = object.getClass();
        EventChannel channel = d_typeChannelMap.get(type);
        if (channel == null) {
            channel = new EventChannel<Object>(type);
            d_typeChannelMap.put(type, channel);
            associateSuperclassesWithChannel(type, channel);
        }
        return channel;
    }


    /**
     * Recursion ends when getSuperclass returns null, which happens at Object and for interfaces.
     * Example: a channel for Integer is added under Integer, Number, Object, Serializable,
     * Comparable and any interfaces those extend, so getAffectedChannels(Number.class) finds it.
     */
    private void associateSuperclassesWithChannel(Class type, EventChannel channel) {
        if (type == null) {
            return;
        }

        Set<EventChannel> channels;
        channels = d_superclassChannelMap.get(type);
        if (channels == null) {
            channels = new theHashSet<EventChannel>(new PtrHasher());
            d_superclassChannelMap.put(type, channels);
        }
        channels.add(channel);

        // continue up hierarchy
        Class c = type.getSuperclass();
        associateSuperclassesWithChannel(c, channel);

        Class[] ifaces = type.getInterfaces();

        for (Class iface : ifaces) {
            associateSuperclassesWithChannel(iface, channel);
        }
    }

    /**
     * Marks the change pending before trying to dispatch, so a change made while paused survives
     * until resume.
     */
    private boolean tryChange(boolean changed) {
        if (changed) {
            d_changed = true;
            return tryFireNotification();
        }
        return false;
    }

}
