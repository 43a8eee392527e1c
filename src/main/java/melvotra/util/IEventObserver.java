package melvotra.util;

/**
 * Told by Events once per batch of reported changes.
 */
public interface IEventObserver {
    void update(Events events);
}
