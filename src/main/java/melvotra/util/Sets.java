/*
 * Static helpers that build a set from varargs: by identity, by equals in hash order, or by equals
 * in argument order.
 */
package melvotra.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class Sets {

    /**
     * Identity set of the given objects.
     */
    public static <T> theHashSet<T> fromArrayTHS(T... objs) {
        // Only repeats of the same object collapse; equal but distinct objects all stay.
        return new theHashSet<T>(new PtrHasher<T>(), Arrays.asList(objs));
    }

    public static <T> HashSet<T> fromArrayHS(T... objs) {
        return new HashSet<T>(Arrays.asList(objs));
    }

    public static <T> LinkedHashSet<T> fromArrayLHS(T... objs) {
        return new LinkedHashSet<T>(Arrays.asList(objs));
    }
}
