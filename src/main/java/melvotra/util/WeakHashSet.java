package melvotra.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Identity set (==) that holds its elements weakly: an element no one else holds drops out.
 * Iteration walks a snapshot of the elements alive when it starts, so the set may change
 * meanwhile.
 */
public class WeakHashSet<T> extends AbstractSet<T> {

    /**
     * Weak reference that is equal to another while both refer to the same object; a cleared
     * one is equal only to itself.
     */
    private static class Ref<T> extends WeakReference<T> {
        private final int d_hash;

        Ref(T obj, ReferenceQueue<? super T> queue) {
            super(obj, queue);
            d_hash = System.identityHashCode(obj);
        }

        public int hashCode() {
            return d_hash;
        }

        public boolean equals(Object o) {
            if (o == this) return true;
            Object obj = get();
            return o instanceof Ref && obj != null && obj == ((Ref)o).get();
        }
    }

    private final ReferenceQueue<T> d_queue = new ReferenceQueue<T>();
    private final Set<Ref<T>> d_refs = new HashSet<Ref<T>>();

    private void expunge() {
        Reference<? extends T> r;
        while ((r = d_queue.poll()) != null)
            d_refs.remove(r);
    }

    @Override
    public boolean add(T o) {
        expunge();
        return d_refs.add(new Ref<T>(o, d_queue));
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean remove(Object o) {
        expunge();
        return d_refs.remove(new Ref<Object>(o, null));
    }

    @Override
    public boolean contains(Object o) {
        expunge();
        return d_refs.contains(new Ref<Object>(o, null));
    }

    @Override
    public void clear() {
        d_refs.clear();
    }

    @Override
    public int size() {
        expunge();
        return d_refs.size();
    }

    @Override
    public Iterator<T> iterator() {
        expunge();
        List<T> alive = new ArrayList<T>(d_refs.size());
        for (Ref<T> r : d_refs) {
            T obj = r.get();
            if (obj != null) alive.add(obj);
        }
        final Iterator<T> it = alive.iterator();
        return new Iterator<T>() {
            private T d_last;

            public boolean hasNext() {
                return it.hasNext();
            }

            public T next() {
                return d_last = it.next();
            }

            public void remove() {
                WeakHashSet.this.remove(d_last);
            }
        };
    }
}
