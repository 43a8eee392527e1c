/*
 * Tests and clamps values against an optional lower and upper bound, each inclusive or exclusive,
 * and describes the range in translated text. checkValue and clampValue share the two bound tests
 * belowMin and aboveMax. Subclasses supply the type name, the formatting of a bound, and the
 * nearest allowed value next to an excluded bound.
 */
package melvotra.util;

import java.io.Serializable;

import melvotra.Intl;

/**
 * Immutable range with an optional lower and upper bound, each inclusive or not.
 */
public abstract class AbstractValueRange<T extends Comparable> implements ValueRange<T>, Serializable {

    static final long serialVersionUID = 1L;

    private final T d_minValue;
    private final T d_maxValue;
    private final boolean d_hasMinValue;
    private final boolean d_hasMaxValue;
    private final boolean d_minInclusive;
    private final boolean d_maxInclusive;

    protected AbstractValueRange(T minValue, T maxValue, boolean hasMinValue,
            boolean hasMaxValue, boolean minInclusive, boolean maxInclusive) {
        d_minValue = minValue;
        d_maxValue = maxValue;
        d_hasMinValue = hasMinValue;
        d_hasMaxValue = hasMaxValue;
        d_minInclusive = minInclusive;
        d_maxInclusive = maxInclusive;
    }

    /**
     * Name of the kind of value, e.g. "integer".
     */
    public abstract String getDataType();

    public abstract String format(Object value);

    /**
     * The allowed value nearest an excluded lower bound, or null.
     */
    protected abstract T clampMinUnincl(T value);

    /**
     * The allowed value nearest an excluded upper bound, or null.
     */
    protected abstract T clampMaxUnincl(T value);

    public T getMinValue() {
        return d_minValue;
    }

    public T getMaxValue() {
        return d_maxValue;
    }

    @SuppressWarnings("unchecked")
    private boolean belowMin(T value) {
        // An absent bound rejects nothing, and d_minValue is then not read, so its value does not
        // matter.
        if (!d_hasMinValue) return false;
        int c = value.compareTo(d_minValue);
        // A value equal to the bound counts as below only when the bound is excluded: with min 5
        // exclusive, 5 is below and 6 is not.
        return c < 0 || (c == 0 && !d_minInclusive);
    }

    @SuppressWarnings("unchecked")
    private boolean aboveMax(T value) {
        if (!d_hasMaxValue) return false;
        int c = value.compareTo(d_maxValue);
        return c > 0 || (c == 0 && !d_maxInclusive);
    }

    public boolean checkValue(T value) {
        return !belowMin(value) && !aboveMax(value);
    }

    public T clampValue(T value) {
        if (value == null) return null;
        // Below an inclusive min, the min itself is the nearest allowed value; below an excluded
        // one, the subclass picks it, and DoubleVR gives null.
        if (belowMin(value)) return d_minInclusive ? d_minValue : clampMinUnincl(value);
        if (aboveMax(value)) return d_maxInclusive ? d_maxValue : clampMaxUnincl(value);
        return value;
    }

    public String describeRange() {
        String s = getDataType();
        if (d_hasMinValue)
            s += " " + Intl.__(d_minInclusive ? ">= " : "> ") + format(d_minValue);
        // The "and" goes in only when both bounds exist, so a range with a single bound reads as
        // the type name plus that one comparison.
        if (d_hasMinValue && d_hasMaxValue)
            s += " " + Intl.__("and");
        if (d_hasMaxValue)
            s += " " + Intl.__(d_maxInclusive ? "<= " : "< ") + format(d_maxValue);
        return s;
    }
}
