/*
 * Integer ranges built by static factories over AbstractValueRange. The overrides supply the type
 * name, the string form and the nearest integer inside an exclusive bound.
 */
package melvotra.util;

import java.io.Serializable;

import melvotra.Intl;

/**
 * Immutable class implementing integer ranges with at least any or all of
 * the following: unbounded; upper bounded; lower bounded; bounded.
 */
public class IntVR extends AbstractValueRange<Integer> implements Serializable {

    static final long serialVersionUID = 1L;

    public static final IntVR UNBOUNDED = new IntVR(0, 0, false, false, 
            false, false);

    private IntVR(int minValue, int maxValue, boolean hasMinValue,
            boolean hasMaxValue, boolean minInclusive, boolean maxInclusive) {
        super(minValue, maxValue, hasMinValue, hasMaxValue,
              minInclusive, maxInclusive);
    }

    public static IntVR unbounded() {
        return UNBOUNDED;
    }

    public static IntVR above(int d, boolean inclusive) {
        // The maximum, flagged absent, is set to d + 1 so that min and max differ; clampMinUnincl
        // then returns d + 1 for an exclusive bound instead of null. below does the same with d -
        // 1.
        return new IntVR(d, d + 1, true, false, inclusive, false);
    }

    public static IntVR below(int d, boolean inclusive) {
        return new IntVR(d - 1, d, false, true, false, inclusive);
    }

    public static IntVR between(int d1, int d2, boolean inclusive1,
            boolean inclusive2)
    {
        return new IntVR(d1, d2, true, true, inclusive1, inclusive2);
    }

    @Override
    public String getDataType() {
        return Intl.__("integer");
    }

    @Override
    public String format(Object value) {
        return value.toString();
    }

    @Override
    protected Integer clampMinUnincl(Integer value) {
        // Gives the smallest integer above an exclusive minimum: between(2, 5, false, true) gives
        // 3. When min equals max, as in between(4, 4, false, false), no integer fits and null is
        // returned.
        if (getMinValue().equals(getMaxValue())) return null;

        return getMinValue() + 1;
    }
    
    @Override
    protected Integer clampMaxUnincl(Integer value) {
        if (getMinValue().equals(getMaxValue())) return null;

        return getMaxValue() - 1;
    }


}
