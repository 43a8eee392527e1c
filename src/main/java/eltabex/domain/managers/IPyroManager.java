package eltabex.domain.managers;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import eltabex.domain.IPyroObject;

import melvotra.util.Task;

/**
 * Defines the basic interface EltaBex managers should
 * support.
 */
public interface IPyroManager<V extends IPyroObject>
	extends
	Iterable<V>,
	IPyroObject,
	Serializable
{
    /** Fetches the object in this manager which is "the same" as obj.
    "same" here suggests the two objects should be represented by only
    one copy. */
    public V getExisting (V c);
    public boolean canMakeUnique (V obj);
    public Task taskMakeUnique (V obj);
    public String describeObject (V obj);
    public int size();
    public Collection<? extends V> toCollection ();
	public Collection<V> sortByName();
    public Task taskAdd (V obj);
    public Task taskAddAll (Collection<? extends V> objs);
    /**
     * In APyroManager, a null replacement is passed on as a null replacement list.
     */
    public Task taskRemove (V obj, V replacement);
    /**
     * replacements may be null, as taskClear passes it. The implementations here return an
     * EmptyTask when objs is empty.
     */
    Task taskRemoveAll (
        List<? extends V> objs, List<? extends V> replacements);
}
