package eltabex.domain.managers;

import eltabex.domain.IPyroObject;
import eltabex.util.ANameSorter;

/**
 * Sorts the objects of a manager by the names the manager gives them.
 */
public class MgrNameSorter<T extends IPyroObject> extends ANameSorter<T>
{
    private final IPyroManager<T> d_manager;

    public MgrNameSorter (IPyroManager<T> manager)
    {
        d_manager = manager;
    }

    protected String getName (T obj)
    {
        return d_manager.describeObject(obj);
    }
}
