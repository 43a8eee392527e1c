/*
 * Holds a RAMP's name and its T, F rows in the order given.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A named RAMP: its rows in file order.
 */
public class Ramp implements Serializable {
  static final long serialVersionUID = 1L;
  private final String d_name;
  private final List<RampRecord> d_records;

  public Ramp(String name, Collection<RampRecord> records) {
    d_name = name;
    // Copies the rows, so later changes to the passed collection don't reach the ramp; a null
    // collection throws NullPointerException.
    d_records = new ArrayList<RampRecord>(records);
  }

  /**
   * Returns the ramp's own list, not a copy.
   */
  public List<RampRecord> getRecords() { return d_records; }
}
