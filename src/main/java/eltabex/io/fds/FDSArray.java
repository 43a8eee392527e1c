package eltabex.io.fds;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import melvotra.units.UnitDouble;

/**
 * The value of an FDS array field: a fixed-size array of one or more dimensions. Indices are
 * 0-based here; FDS input writes them 1-based. The first index varies slowest.
 */
public class FDSArray<T> implements Serializable {
    static final long serialVersionUID = 1L;

    private final int[] d_dims;
    private final Object[] d_vals;

    /** An array of the given dimensions with every element null. */
    public FDSArray(int[] dims) {
        d_dims = dims.clone();
        int n = 1;
        for (int d : dims)
            n *= d;
        d_vals = new Object[n];
    }

    /** A one-dimensional array holding the given values. */
    @SafeVarargs
    public FDSArray(T... values) {
        d_dims = new int[] { values.length };
        d_vals = values.clone();
    }

    public FDSArray(Collection<? extends T> values) {
        d_dims = new int[] { values.size() };
        d_vals = values.toArray();
    }

    public FDSArray(FDSArray<T> other) {
        d_dims = other.d_dims.clone();
        d_vals = other.d_vals.clone();
    }

    public int[] getDims() {
        return d_dims.clone();
    }

    public int getTotalLength() {
        return d_vals.length;
    }

    @SuppressWarnings("unchecked")
    public T get(int... index) {
        return (T) d_vals[flatIndex(index)];
    }

    public void set(T value, int... index) {
        d_vals[flatIndex(index)] = value;
    }

    public void set(int index, T value) {
        d_vals[index] = value;
    }

    Object getFlat(int i) {
        return d_vals[i];
    }

    /** The flat position of a full index; a shorter index addresses the start of that block. */
    int flatIndex(int[] index) {
        int flat = 0;
        for (int k = 0; k < d_dims.length; k++) {
            int i = k < index.length ? index[k] : 0;
            if (i < 0 || i >= d_dims[k])
                throw new ArrayIndexOutOfBoundsException(i);
            flat = flat * d_dims[k] + i;
        }
        return flat;
    }

    int[] indexOf(int flat) {
        int[] idx = new int[d_dims.length];
        for (int k = d_dims.length - 1; k >= 0; k--) {
            idx[k] = flat % d_dims[k];
            flat /= d_dims[k];
        }
        return idx;
    }

    public boolean containsNonNull() {
        for (Object o : d_vals)
            if (o != null)
                return true;
        return false;
    }

    /** Copies the elements in flat order into the given array, which must be long enough. */
    public UnitDouble[] toFlatArray(UnitDouble[] out) {
        System.arraycopy(d_vals, 0, out, 0, d_vals.length);
        return out;
    }

    @SuppressWarnings("unchecked")
    List<T> toList() {
        return (List<T>) Arrays.asList(d_vals.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FDSArray && Arrays.equals(d_dims, ((FDSArray<?>) o).d_dims)
                && Arrays.equals(d_vals, ((FDSArray<?>) o).d_vals);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(d_vals);
    }

    @Override
    public String toString() {
        return Arrays.toString(d_vals);
    }
}
