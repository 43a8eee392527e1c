package eltabex.domain.managers;

import eltabex.domain.IPyroObject;

/**
 * A manager that keeps its objects in order.
 */
public interface IOrderedPyroManager<V extends IPyroObject> extends IPyroManager<V>
{
    /** The position of obj in this manager, or -1 if it is not there. */
    public int indexOf (V obj);
}
