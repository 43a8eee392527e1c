package eltabex.domain.managers;

import eltabex.domain.IPyroObject;

import melvotra.util.SortCache;

/**
 * The objects of a manager, sorted by name.
 */
public class MgrSortCache<T extends IPyroObject> extends SortCache<T>
{
    public MgrSortCache (IPyroManager<T> manager)
    {
        super (manager.toCollection(), new MgrNameSorter<T>(manager));
    }
}
