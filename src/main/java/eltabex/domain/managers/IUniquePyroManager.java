package eltabex.domain.managers;

import eltabex.domain.INamed;

import melvotra.util.Task;

/**
 * A manager whose objects have unique names.
 */
public interface IUniquePyroManager<T extends INamed> extends IPyroManager<T>
{
    /** The object of the given name, or null if there is none. */
    public T get (String name);

    public Task taskRename (T obj, String name);
}
