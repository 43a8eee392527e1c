/*
 * Keeps the heat activation events of one object in insertion order.
 */
package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The heat detector events of an object.
 */
public class HeatActivationEventList implements Serializable {
  static final long serialVersionUID = 1L;
  private final List<HeatActivationEvent> d_events = new ArrayList<HeatActivationEvent>();

  /**
   * Returns the live list, so changes made through it change this object's events.
   */
  public List<HeatActivationEvent> getAllEvents() { return d_events; }
}
