package melvotra.util;

/**
 * Range of allowed values for an entry field.
 */
public interface ValueRange<T> {

    /**
     * True when value lies in the range.
     */
    boolean checkValue(T value);

    /**
     * The nearest value in the range; null for null or when no value is allowed near it.
     */
    T clampValue(T value);

    /**
     * Text telling the user what to enter, e.g. "integer >= 0 and <= 10".
     */
    String describeRange();
}
