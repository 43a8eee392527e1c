package melvotra.util;

/**
 * Holder count for a Disposable. It starts at one, for the one who made the object; the release
 * that brings it to zero disposes the object.
 */
public class DisposableCounter {

    private int d_count = 1;

    public synchronized void acquire(Disposable d) {
        d_count++;
    }

    public void release(Disposable d) {
        boolean dispose;
        synchronized (this) {
            dispose = --d_count == 0;
        }
        if (dispose) d.dispose();
    }
}
