package melvotra.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Sorted copy of a collection, taken once, with the index of each element by identity.
 */
public class SortCache<T> {

    private final List<T> d_sorted;
    private final Map<T, Integer> d_index;

    public SortCache(Collection<? extends T> objs, Comparator<? super T> sorter) {
        d_sorted = new ArrayList<T>(objs);
        Collections.sort(d_sorted, sorter);
        d_index = new theHashMap<T, Integer>(d_sorted.size(), new PtrHasher<T>());
        for (int i = 0; i < d_sorted.size(); i++) d_index.put(d_sorted.get(i), i);
    }

    public int size() {
        return d_sorted.size();
    }

    public T get(int index) {
        return d_sorted.get(index);
    }

    /**
     * -1 when obj is not in the cache.
     */
    public int indexOf(T obj) {
        Integer i = d_index.get(obj);
        return i == null ? -1 : i;
    }
}
