package melvotra.util;

/**
 * theHashSet that iterates in insertion order.
 */
public class theLinkedHashSet<T> extends theHashSet<T> {

    static final long serialVersionUID = 1L;

    public theLinkedHashSet(IHasher<? super T> hasher) {
        super(new theLinkedHashMap<T, Boolean>(hasher));
    }
}
