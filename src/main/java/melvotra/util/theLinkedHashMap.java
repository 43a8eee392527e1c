/*
 * Gives theHashMap insertion-order iteration by passing its superclass a LinkedHashMap over HKey
 * keys as the store, together with the caller's hasher.
 */
package melvotra.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * theHashMap that iterates in insertion order.
 */
public class theLinkedHashMap<K, V> extends theHashMap<K, V> {

    static final long serialVersionUID = 1L;

    public theLinkedHashMap(IHasher<? super K> hasher) {
        super(new LinkedHashMap<HKey, V>(), hasher);
    }

    public theLinkedHashMap(IHasher<? super K> hasher, Map<? extends K, ? extends V> m) {
        this(hasher);
        putAll(m);
    }
}
