package melvotra.util;

/**
 * Object counting its holders: acquire adds one, release drops one, and dispose runs when none
 * is left.
 */
public interface Disposable {
    void acquire();

    void release();

    void dispose();
}
