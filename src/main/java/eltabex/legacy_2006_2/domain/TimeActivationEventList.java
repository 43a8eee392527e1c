package eltabex.legacy_2006_2.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The time events of an object, in time order.
 */
public class TimeActivationEventList implements Serializable {
  static final long serialVersionUID = 1L;
  private final List<TimeActivationEvent> d_events = new ArrayList<TimeActivationEvent>();

  public List<TimeActivationEvent> getAllEvents() { return d_events; }
}
