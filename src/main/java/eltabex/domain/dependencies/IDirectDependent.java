package eltabex.domain.dependencies;

import java.util.Set;

import eltabex.domain.IPyroObject;

import melvotra.util.Task;

/**
 * A dependent that can swap one of its direct dependencies for another object through a Task.
 */
public interface IDirectDependent extends IDependent {

    /**
     * @return A Task which replaces 'orig' dependency by 'replacement' dependecy of same object kind. If orig is not known, or not
     * replaceable with the class of orig, no error is thrown but the replacement simpply does not take place.
     */
    Task taskReplaceDep(IPyroObject orig, IPyroObject replacement);

    /**
     * given a set of replacements that will be evaluated to be done, call this method before hand to clear operations that
     * will definitely not work because of incompatible classes.
     */
    public <T extends IPyroObject> void removeInvalidReplacements(T orig, Set<T> replacements);

}
