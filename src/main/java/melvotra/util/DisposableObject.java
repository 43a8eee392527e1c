package melvotra.util;

/**
 * Disposable held by its maker until released.
 */
public abstract class DisposableObject implements Disposable {

    private final DisposableCounter d_dc = new DisposableCounter();

    public void acquire() {
        d_dc.acquire(this);
    }

    public void release() {
        d_dc.release(this);
    }
}
