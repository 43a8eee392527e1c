package eltabex.domain.dependencies;

/**
 * an object in the domain with dependencies on others. Object can take a snapshot of itself to analyse by something else.
 */
public interface IDependent {

    /**
     * register dependencies between this and other objects with the given snapshot
     * @param snap the snapshot to record dependencies
     */
    void takeDepSnapshot(DepSnapshot snap);

}
