/*
 * Filter that leaves no object out.
 */
package melvotra.util;

public class AcceptAllFilter<T> implements IObjectFilter<T> {
    public boolean shouldFilter(T obj) {
        return false;
    }
}
