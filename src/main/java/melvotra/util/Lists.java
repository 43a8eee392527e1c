/*
 * Static helpers for building and inspecting lists.
 */
package melvotra.util;

import java.util.ArrayList;
import java.util.List;

public class Lists {

    /**
     * A modifiable list of n copies of val.
     */
    public static <T> List<T> filled(int n, T val) {
        List<T> list = new ArrayList<T>(n);
        // Every slot holds the same val reference; n of zero gives an empty list, and a negative n
        // throws from the ArrayList constructor.
        for (int i = 0; i < n; i++) list.add(val);
        return list;
    }

    /**
     * False for an empty list or a list of nulls only.
     */
    public static boolean containsNonNull(List<?> list) {
        for (Object o : list) {
            if (o != null) return true;
        }
        return false;
    }
}
