package eltabex.legacy_2006_2.melvotra.util;

/**
 * Range of plain doubles, used to check values read from FDS records.
 */
public class DoubleValueRange {
  private final double d_min;
  private final boolean d_minInclusive;

  private DoubleValueRange(double min, boolean minInclusive) {
    d_min = min;
    d_minInclusive = minInclusive;
  }

  /**
   * A range bounded below only, e.g. createCheckedMin(0.0, true) accepts 0 and up.
   */
  public static DoubleValueRange createCheckedMin(double min, boolean inclusive) {
    return new DoubleValueRange(min, inclusive);
  }

  public boolean contains(double v) {
    return d_minInclusive ? v >= d_min : v > d_min;
  }
}
