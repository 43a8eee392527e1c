package melvotra.util;

/**
 * Saved state of an IMemorable.
 */
public interface Memento {
}
