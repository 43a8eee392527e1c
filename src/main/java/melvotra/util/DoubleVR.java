/*
 * Immutable ranges of doubles are made only through the static factories, since the constructor is
 * private. Each factory passes two bounds and four flags up to AbstractValueRange: whether each
 * bound applies and whether it is included. The range also names its data type in the user's
 * language and formats its values through Global.
 */
package melvotra.util;

import java.io.Serializable;

import melvotra.Intl;

/**
 * Immutable range of doubles: unbounded, bounded below, above, or both.
 */
public class DoubleVR extends AbstractValueRange<Double> implements Serializable {

    static final long serialVersionUID = 1L;

    private DoubleVR(double minValue, double maxValue, boolean hasMinValue,
            boolean hasMaxValue, boolean minInclusive, boolean maxInclusive) {
        super(minValue, maxValue, hasMinValue, hasMaxValue,
              minInclusive, maxInclusive);
    }

    /**
     * One shared instance is returned by unbounded(); both has-bound flags are false, so neither
     * zero is a bound.
     */
    public static final DoubleVR UNBOUNDED = new DoubleVR(0, 0, false, false,
            false, false);

    public static DoubleVR unbounded() {
        return UNBOUNDED;
    }

    public static DoubleVR above(double d, boolean inclusive) {
        // Only a lower bound is set. For example, above(1.5, true) gives min 1.5, included; the 0
        // passed as max has no bound flag.
        return new DoubleVR(d, 0, true, false, inclusive, false);
    }

    public static DoubleVR between(double d1, double d2, boolean inclusive1,
            boolean inclusive2)
    {
        // d1 becomes the minimum and d2 the maximum, each with its own inclusive flag.
        return new DoubleVR(d1, d2, true, true, inclusive1, inclusive2);
    }

    @Override
    public String getDataType() {
        return Intl.__("floating-point number");
    }

    @Override
    public String format(Object value) {
        // value must be a Double; any other type throws ClassCastException at the cast.
        return Global.format(((Double)value).doubleValue());
    }

    /**
     * No double is nearest to an excluded bound, so there is no clamped value.
     */
    @Override
    protected Double clampMinUnincl(Double value) {
        return null;
    }

    @Override
    protected Double clampMaxUnincl(Double value) {
        return null;
    }
}
