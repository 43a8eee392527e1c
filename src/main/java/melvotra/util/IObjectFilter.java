package melvotra.util;

public interface IObjectFilter<T> {
    /**
     * True to leave obj out.
     */
    boolean shouldFilter(T obj);
}
