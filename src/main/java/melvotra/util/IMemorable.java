package melvotra.util;

/**
 * Object whose state can be saved into a Memento and put back from it.
 */
public interface IMemorable {
    Memento memento();

    void restore(Memento m);
}
